#!/usr/bin/env python3
"""Moves every file of src/pending that compiles with src/main/java back to src/main/java (git mv):
kotlinc then javac over main + pending, dropping the files with errors until both are clean; then the
pending tests that compile against main move to src/test/java. Run from the checkout: scripts/promote-pending.py"""
import subprocess, os, re, sys, glob
os.chdir(sys.argv[1] if len(sys.argv) > 1 else '.')
subprocess.run('mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt', shell=True, check=True)
cp = 'target/classes:' + ':'.join(p for p in open('target/cp.txt').read().strip().split(':') if not p.endswith('.aar'))
home = os.path.expanduser('~/.m2/repository/org/jetbrains')
kv = re.search(r'<kotlin.version>(.*)</kotlin.version>', open('pom.xml').read()).group(1)
kjars = []
for d in [f'{home}/kotlin/kotlin-compiler-embeddable/{kv}', f'{home}/kotlin/kotlin-stdlib/{kv}', f'{home}/kotlin/kotlin-script-runtime/{kv}', f'{home}/kotlin/kotlin-reflect', f'{home}/kotlin/kotlin-daemon-embeddable/{kv}', f'{home}/intellij/deps/trove4j', os.path.expanduser('~/.m2/repository/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm'), os.path.expanduser('~/.m2/repository/org/jetbrains/annotations')]:
    kjars += glob.glob(d + '/**/*.jar', recursive=True)
def files(root, ext):
    return [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(ext)]
mainj, maink = files('src/main/java', '.java'), files('src/main/java', '.kt')
pj, pk = set(files('src/pending/java', '.java')), set(files('src/pending/java', '.kt'))
gen = files('target/generated-sources/r', '.java') + files('stubs/java', '.java')
out = 'target/promote'
def errs(text):
    return {m.group(1) for m in re.finditer(r'^(src/\S+?\.(?:java|kt)):\d+(?::\d+)?: error', text, re.M)}
it = 0
while True:
    it += 1
    subprocess.run(['rm', '-rf', out]); os.makedirs(out + '/kt'); os.makedirs(out + '/java')
    bad = set()
    kts = maink + sorted(pk)
    if kts:
        r = subprocess.run(['java', '-cp', ':'.join(kjars), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn', '-no-stdlib', '-jvm-target', '17', '-cp', cp, '-d', out + '/kt'] + kts + mainj + sorted(pj) + gen, capture_output=True, text=True)
        bad |= {b for b in errs(r.stdout + r.stderr) if b in pk}
        kbad = errs(r.stdout + r.stderr)
        if kbad - pk - pj:
            print('errors outside pending (kotlin):', sorted(kbad - pk - pj)[:10])
    if not bad:
        open(out + '/j.txt', 'w').write('\n'.join(mainj + sorted(pj) + gen))
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-encoding', 'UTF-8', '-d', out + '/java', '-cp', out + '/kt:' + cp, '@' + out + '/j.txt'], capture_output=True, text=True)
        e = errs(r.stdout + r.stderr)
        bad = {b for b in e if b in pj}
        if e - pj:
            print('errors outside pending (java):', sorted(e - pj)[:10])
    print(f'iter {it}: pending java {len(pj)} kt {len(pk)}; removing {len(bad)}', flush=True)
    if not bad:
        break
    pj -= bad; pk -= bad
moved = sorted(pj | pk)
for f in moved:
    dst = 'src/main/java/' + f[len('src/pending/java/'):]
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    subprocess.run(['git', 'mv', f, dst], check=True)
print('promoted', len(moved))
for f in moved: print('  ', f)

# pending tests: those that compile against main move to src/test/java
tests = files('src/pending/test/java', '.java')
if tests:
    subprocess.run('mvn -q -B compile', shell=True, check=True)
    tcp = 'target/classes:' + cp
    for t in tests:
        subprocess.run(['rm', '-rf', out + '/t']); os.makedirs(out + '/t')
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-d', out + '/t', '-cp', tcp, t], capture_output=True, text=True)
        if r.returncode == 0:
            dst = 'src/test/java/' + t[len('src/pending/test/java/'):]
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            subprocess.run(['git', 'mv', t, dst], check=True)
            print('test promoted', dst)
        else:
            print('test stays pending', t, r.stderr.count('error:'), 'errors')
