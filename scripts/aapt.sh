#!/bin/sh
# Builds <builddir>/resources.ap_ (binary resources for Robolectric) and the R.java of every
# AAR library package, with Debian's aapt v1. Called by maven (antrun) at generate-sources:
#   sh scripts/aapt.sh <basedir> <builddir>
# Resource ids of the app are pinned to the values in the hand-written R.java files.
set -eu
BASE=$1; OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk
AAR=$OUT/aar; GEN=$OUT/generated-sources/r; PINS=$OUT/res-pins; TMP=$OUT/aapt-tmp
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$GEN" "$PINS" "$TMP"; mkdir -p "$GEN" "$PINS/values" "$TMP" "$AAR"

# 1. unpack each AAR copied by dependency:copy-dependencies (plexus has no 'aar' unarchiver).
#    aar-files/ is emptied after each run, so it always holds exactly the current AARs.
ls "$OUT/aar-files" | sed -n 's/\.aar$//p' | sort > "$OUT/aar-list.new"
if ! cmp -s "$OUT/aar-list.new" "$OUT/aar-list"; then   # AAR set changed: drop stale copies
  rm -rf "$AAR" "$OUT/classes"; mkdir -p "$AAR"
fi
while read -r n; do
  [ -d "$AAR/$n" ] && continue                  # released versions never change
  mkdir -p "$AAR/$n"
  if command -v unzip >/dev/null; then unzip -qo "$OUT/aar-files/$n.aar" -d "$AAR/$n"
  else (cd "$AAR/$n" && jar xf "$OUT/aar-files/$n.aar"); fi
done < "$OUT/aar-list.new"
mv "$OUT/aar-list.new" "$OUT/aar-list"; rm -f "$OUT"/aar-files/*.aar

# 2. resource dirs (first -S wins) and library packages that need an R class
set -- -S "$BASE/src/main/res"
PKGS=""
for d in "$AAR"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && set -- "$@" -S "$d/res"
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

# 3. ids pinned by the hand-written R.java files: "type name 0x7fTTEEEE"
find "$BASE/src/main/java" -name R.java | xargs awk '
  /class[ \t]+[A-Za-z_]+/ { match($0, /class[ \t]+[A-Za-z_]+/); c = substr($0, RSTART + 6, RLENGTH - 6);
                            gsub(/[ \t]/, "", c); if (c != "R") cur = c }
  { line = $0
    while (match(line, /[A-Za-z_][A-Za-z0-9_.]*[ \t]*=[ \t]*(0x[0-9a-fA-F]+|[0-9]+)[ \t]*;/)) {
      m = substr(line, RSTART, RLENGTH); line = substr(line, RSTART + RLENGTH)
      split(m, kv, "="); n = kv[1]; v = kv[2]; gsub(/[ \t]/, "", n); gsub(/[ \t;]/, "", v)
      t = cur; if (index(n, ".")) { t = substr(n, 1, index(n, ".") - 1); n = substr(n, index(n, ".") + 1) }
      if (t == "styleable") continue
      print t, n, (v ~ /^0x/ ? tolower(v) : sprintf("0x%08x", v + 0)) } }' | sort -u > "$TMP/pinned.txt"
awk '{ if (($1 FS $2) in id && id[$1 FS $2] != $3) { print "conflicting ids for " $1 "/" $2; bad = 1 }
       if ($3 in nm && nm[$3] != $1 "/" $2) { print "id " $3 " used by " nm[$3] " and " $1 "/" $2; bad = 1 }
       id[$1 FS $2] = $3; nm[$3] = $1 "/" $2 } END { exit bad }' "$TMP/pinned.txt"

# 4. pass 1 (no pins) only to learn every resource type in the table
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "$@" -J "$TMP" --output-text-symbols "$TMP" \
  -F "$TMP/pass1.ap_"
# real names (R.java turns "AppTheme.Dialog" into AppTheme_Dialog): "type name"
aapt dump resources "$TMP/pass1.ap_" |
  sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$TMP/names.txt"
# pin only the R.java names that the resources define (aapt fails on a public symbol with no resource)
awk 'NR == FNR { have[$2 FS $3] = 1; next } ($1 FS $2) in have' "$TMP/R.txt" "$TMP/pinned.txt" > "$TMP/pins.txt"

# 5. public.xml: pinned entries; every other type gets a fixed free type id, because aapt v1
#    aborts ("First type is not attr!") unless type 0x01 is attr or empty.
awk -v pinfile="$TMP/pins.txt" -v namefile="$TMP/names.txt" '
  BEGIN { while ((getline l < namefile) > 0) { split(l, a, " "); j = a[2]; gsub(/[.:-]/, "_", j); real[a[1] FS j] = a[2] }
          while ((getline l < pinfile) > 0) { split(l, a, " "); used[substr(a[3], 5, 2)] = 1; pt[a[1]] = 1 }
          close(pinfile); print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
          while ((getline l < pinfile) > 0) { split(l, a, " ")
            if ((a[1] FS a[2]) in real) a[2] = real[a[1] FS a[2]]
            if (a[1] == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", a[2]
            printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", a[1], a[2], a[3] }
          next_id = 2 }
  $2 != "styleable" && !($2 in pt) && !($2 in seen) { seen[$2] = 1
    if ($2 == "attr" && !("01" in used)) tid = "01"
    else { do { tid = sprintf("%02x", next_id++) } while (tid in used) }
    used[tid] = 1
    n = (($2 FS $3) in real) ? real[$2 FS $3] : $3
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%s0000\"/>\n", $2, n, tid }
  END { print "</resources>" }' "$TMP/R.txt" > "$PINS/values/public.xml"

# 6. pass 2: the real table + R.java for the app package and every library package
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" -S "$PINS" "$@" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_" --output-text-symbols "$TMP"

# 7. the app's own R is hand-written: keep aapt's copy for checking, never compile it
mv "$GEN/$(echo "$APP_PKG" | tr . /)/R.java" "$TMP/app-R.java"
awk '{ print $1, $2, $3 }' "$TMP/pins.txt" | while read -r t n v; do
  grep -q "^int $t $n $v\$" "$TMP/R.txt" || { echo "aapt gave $t/$n another id than $v"; exit 1; }
done
