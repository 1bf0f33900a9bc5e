#!/usr/bin/env python3
"""Finds which first-commit sources compile together and keeps the build's left-out list in step:
the <excludes> of pom.xml and the README's list between its LEFT-OUT markers.
Files of the other generation stay out whatever happens; the rest are in when they compile.
Run from the project root after `mvn -q compile` has resolved the dependencies."""
import os, re, subprocess, sys, tempfile, zipfile

ROOT = 'src/main/java/'
P = ROOT + 'com/belviren/client/'
OTHER_GEN = 'other generation (core library)'
# App files written against the other generation, and why each stays out.
OTHER_APP = {
    'AndroidApplicationAdaptor': OTHER_GEN, 'asr/BelvirenClientMeta': OTHER_GEN,
    'asr/RecognizeAndExecuteAction': OTHER_GEN, 'contacts/AndroidContactUtil': OTHER_GEN,
    'contacts/AutoDialActivity': 'other generation; superdialer/AutoDialActivity is built',
    'contacts/ContactSelectActivity': 'other generation; contacts/ui/ContactSelectActivity is built',
    'contacts/ContactsListAdapter': OTHER_GEN, 'contacts/VLContactsMatcher': OTHER_GEN,
    'home/BelvirenSettingsScreen': 'other generation; settings/SettingsScreen is built',
    'home/DebugSettings': 'other generation; settings/DebugSettings is built',
    'home/Hint': OTHER_GEN, 'home/HintAdapter': OTHER_GEN, 'home/HintList': OTHER_GEN,
    'home/HomeScreen': 'other generation; home/HomeActivity is the launcher',
    'iux/StartIUXFlowActivity': OTHER_GEN, 'iux/WelcomeScreen': OTHER_GEN,
    'ui/MessageScreen': OTHER_GEN, 'ui/ProgressScreen': OTHER_GEN, 'ui/VLDialog': OTHER_GEN,
    'vvs/VVSAction': OTHER_GEN,
    'vvs/EmailHandler': 'other generation; vvs/handlers/EmailHandler is built',
    'vvs/IntentHandler': 'other generation; vvs/handlers/IntentHandler is built',
    'vvs/LaunchHandler': 'other generation; vvs/handlers/LaunchHandler is built',
    'vvs/SMSHandler': 'other generation; vvs/handlers/SMSHandler is built',
    'vvs/SetConfigHandler': 'other generation; vvs/handlers/SetConfigHandler is built',
    'vvs/ShowMessageHandler': 'other generation; vvs/handlers/ShowMessageHandler is built',
    'vvs/VoiceDialHandler': OTHER_GEN,
    'vvs/WebSearchHandler': 'other generation; vvs/handlers/WebSearchHandler is built',
}
# Classes of the other generation that the program has a place for, joined once ported.
JOINED_LATER = {}
# Screens whose layout and ids R.java does not name, and who would open them.
NO_LAYOUT = {
    'help/BelvirenSecretsScreen': 'its layout (help_belviren_secrets) is not in R.java; nothing opens it',
    'help/SetupKeyboardScreen': 'its layout (help_setup_keyboard) and button ids are not in R.java; nothing opens it',
    'help/UsingBelvirenScreen': 'its layout (help_using_belviren) is not in R.java; only the other '
                                'generation\'s iux/StartIUXFlowActivity opens it',
    'home/AppSelectorScreen': 'its layout (app_launcher) and button ids are not in R.java, and it opens the other '
                              'generation\'s contacts/ContactSelectActivity; nothing opens it',
}

def other_generation(path):
    rel = path[len(P):-5] if path.startswith(P) else None
    if path.startswith(ROOT + 'javax/'):
        return OTHER_GEN
    if rel is None:
        return None
    if rel in OTHER_APP:
        return OTHER_APP[rel]
    if rel.startswith('help/wcis/'):
        return OTHER_GEN
    if re.match(r'core/[^/]+/', rel):
        return OTHER_GEN
    if rel.startswith('android/core/') and rel != 'android/core/audio/SpeexJNI':
        return OTHER_GEN
    return JOINED_LATER.get(rel) or NO_LAYOUT.get(rel)

def classpath(tmp):
    out = subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout',
                          '-Dmdep.includeScope=compile'], capture_output=True, text=True)
    entries = []
    for e in out.stdout.strip().split(os.pathsep):
        if e.endswith('.aar'):  # an AAR's classes are its classes.jar, as the pom unpacks them
            jar = os.path.join(tmp, os.path.basename(e) + '.jar')
            with zipfile.ZipFile(e) as z, open(jar, 'wb') as f:
                f.write(z.read('classes.jar'))
            e = jar
        entries.append(e)
    return os.pathsep.join(entries)

def sources(top):
    for d, _, files in os.walk(top):
        for f in files:
            if f.endswith('.java'):
                yield os.path.join(d, f)

def main():
    everything = sorted(sources(ROOT))
    stubs = sorted(sources('stubs/java')) if os.path.isdir('stubs/java') else []
    out = {f: other_generation(f) for f in everything if other_generation(f)}
    current = [f for f in everything if f not in out]
    missing = {}
    with tempfile.TemporaryDirectory() as tmp:
        cp = classpath(tmp)
        while True:
            with open(os.path.join(tmp, 'files'), 'w') as lst:
                lst.write('\n'.join(current + stubs))
            r = subprocess.run(['javac', '-nowarn', '-proc:none', '-implicit:none', '-Xmaxerrs', '100000',
                                '-encoding', 'UTF-8', '--release', '17', '-cp', cp, '-d', tmp + '/classes',
                                '@' + tmp + '/files'], capture_output=True, text=True)
            bad = {}
            for block in re.split(r'\n(?=\S+\.java:\d+: error)', r.stderr):
                m = re.match(r'(\S+\.java):\d+: error: (.*)', block)
                if not m:
                    continue
                f = m.group(1)
                what = None
                pk = re.match(r'package (com\.belviren\.client\.\S+|org\.\S+|com\.\S+) does not exist', m.group(2))
                sym = re.search(r'symbol:\s+(class|method|variable) (\w+)', block)
                loc = re.search(r'location: (?:class|interface|variable \w+ of type) ([\w.]+)', block)
                if pk:
                    what = pk.group(1)
                elif sym and sym.group(1) == 'class':
                    what = sym.group(2)
                elif sym and loc and loc.group(1).startswith('com.belviren'):
                    what = loc.group(1).rsplit('.', 1)[-1] + '.' + sym.group(2)
                bad.setdefault(f, set())
                if what:
                    bad[f].add(what)
            bad = {f: v for f, v in bad.items() if f in current}
            if not bad:
                if r.returncode != 0:
                    sys.exit(r.stderr)
                break
            for f, v in bad.items():
                missing[f] = v
            current = [f for f in current if f not in bad]
    for f, v in missing.items():
        out[f] = 'waits for ' + ', '.join(sorted(v)) if v else 'waits for classes still out'
    excludes = sorted(f[len(ROOT):] for f in out)
    pom = open('pom.xml').read()
    body = ''.join('            <exclude>%s</exclude>\n' % e for e in excludes)
    pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + body + '          </excludes>', pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    lines = ''.join('- `%s`: %s\n' % (f[len(ROOT):], out[f]) for f in sorted(out))
    readme = open('README.md').read()
    readme = re.sub(r'(<!-- LEFT-OUT -->\n).*?(<!-- /LEFT-OUT -->)', lambda m: m.group(1) + lines + m.group(2),
                    readme, flags=re.S)
    open('README.md', 'w').write(readme)
    print('in: %d, out: %d' % (len(current), len(out)))

main()
