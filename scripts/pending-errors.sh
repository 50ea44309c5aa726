#!/usr/bin/env bash
# Compiles src/main/java and src/pending/java together and prints the errors that remain.
# Usage: scripts/pending-errors.sh [-v]   (-v prints every error; without it, the count per file)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -o compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1 \
  || mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >target/pending-build.log 2>&1 \
  || { echo "src/main/java does not build: see target/pending-build.log"; exit 1; }
cp="target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)"
out=target/pending-check
rm -rf "$out" && mkdir -p "$out/kt" "$out/java"
find src/main/java src/pending/java stubs/java target/generated-sources/r -name '*.java' > "$out/java.txt"
find src/main/java src/pending/java -name '*.kt' > "$out/kt.txt"
m2=~/.m2/repository/org/jetbrains
kv=$(sed -n 's:.*<kotlin.version>\(.*\)</kotlin.version>.*:\1:p' pom.xml)
kcp=$(find $m2/kotlin/kotlin-compiler-embeddable/$kv $m2/kotlin/kotlin-stdlib/$kv $m2/kotlin/kotlin-script-runtime/$kv \
  $m2/kotlin/kotlin-reflect $m2/kotlin/kotlin-daemon-embeddable/$kv $m2/intellij/deps/trove4j \
  ~/.m2/repository/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm ~/.m2/repository/org/jetbrains/annotations -name '*.jar' | paste -sd:)
kotlinc() { java -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -jvm-target 17 -cp "$cp" \
  -d "$out/kt" $(cat "$1") $(cat "$out/java.txt"); }
kotlinc "$out/kt.txt" > "$out/kotlin.log" 2>&1 || true
# A failed Kotlin pass writes no classes: compile again without the .kt files that have errors (and
# those that then fail), so javac sees the Kotlin classes that do compile.
cp "$out/kt.txt" "$out/kt-ok.txt"
for _ in 1 2 3 4 5 6 7 8 9 10 11 12; do
  grep -hoE '^(src|/)[^:]*\.kt:[0-9]+:[0-9]+: error' "$out/kotlin.log" "$out/kotlin-retry.log" 2>/dev/null \
    | sed -E 's/:[0-9]+:[0-9]+: error//' | sort -u > "$out/kt-bad.txt" || true
  grep -vxFf "$out/kt-bad.txt" "$out/kt-ok.txt" > "$out/kt-next.txt" || true
  cmp -s "$out/kt-next.txt" "$out/kt-ok.txt" && [ -d "$out/kt" ] && [ -n "$(ls -A "$out/kt")" ] && break
  mv "$out/kt-next.txt" "$out/kt-ok.txt"
  rm -rf "$out/kt" && mkdir -p "$out/kt"
  [ -s "$out/kt-ok.txt" ] || break
  kotlinc "$out/kt-ok.txt" > "$out/kotlin-retry.log" 2>&1 && break
done
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -d "$out/java" -cp "$out/kt:$cp" \
  @"$out/java.txt" > "$out/javac.log" 2>&1 || true
if [ "${1:-}" = -v ]; then grep -E '(error:|: error)' "$out/kotlin.log" "$out/javac.log" || true; fi
grep -hoE '^(src|/)[^:]*\.(kt|java):[0-9]+(:[0-9]+)?: error' "$out/kotlin.log" "$out/javac.log" \
  | sed -E 's/:[0-9]+(:[0-9]+)?: error//' | sort | uniq -c | sort -rn > "$out/per-file.txt" || true
[ "${1:-}" = -v ] || head -40 "$out/per-file.txt"
echo "kotlin errors: $(grep -c 'error:' "$out/kotlin.log" || true)"
echo "java errors:   $(grep -c ': error:' "$out/javac.log" || true)"
echo "files with errors: $(wc -l < "$out/per-file.txt")   (full logs in $out/)"
