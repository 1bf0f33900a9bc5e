#!/bin/bash
# Builds libsensory (stubs/c/sensory.c, the stand-in wake-up phrase engine behind
# phrasespotter/SensoryJNI) into the folder given.
set -e
OUT=${1:?output folder}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/libsensory.so" "$HERE/sensory.c"
