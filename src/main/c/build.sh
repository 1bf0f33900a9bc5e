#!/bin/bash
# Builds libSpeexJNI (the native side of android/core/audio/SpeexJNI) into the folder given, next
# to links to Debian's libogg and libspeex, so that java.library.path needs that folder alone.
set -e
OUT=${1:?output folder}
HERE=$(cd "$(dirname "$0")" && pwd)
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
LIBDIR=/usr/lib/$(gcc -print-multiarch)
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libSpeexJNI.so" "$HERE/SpeexJNI.c" -L"$LIBDIR" -lspeex -logg -lm
ln -sf "$LIBDIR/libogg.so" "$OUT/libogg.so"
ln -sf "$LIBDIR/libspeex.so" "$OUT/libspeex.so"
