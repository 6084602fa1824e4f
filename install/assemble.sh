#!/bin/sh
# Lays out the runnable Geb IDE install (see README):
#   assemble.sh runtime <runtime-jars dir> <install dir> <version>   the Eclipse runtime, start script and data
#   assemble.sh bundle  <bundle jar>       <install dir> <version>   this plug-in as ide/plugins/com.garrezo.ide_<version>.jar
set -e
MODE=$1 SRC=$2 DEST=$3 VERSION=$4
HERE=$(cd "$(dirname "$0")" && pwd)
PLUGINS="$DEST/ide/plugins"

# folds each manifest line to 72 bytes
foldmf() { while IFS= read -r line; do printf '%s\n' "$line" | fold -b -w 71 | sed '2,$s/^/ /'; done; }
# writes a manifest attribute
attr() { printf '%s: %s\n' "$1" "$2" | foldmf; }

if [ "$MODE" = bundle ]; then
	rm -f "$PLUGINS"/com.garrezo.ide_*.jar
	cp "$SRC" "$PLUGINS/com.garrezo.ide_$VERSION.jar"
	exit 0
fi

mkdir -p "$PLUGINS"
rm -f "$PLUGINS"/*.jar
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
for jar in "$SRC"/*.jar; do
	case $(basename "$jar") in
	batik-*|xmlgraphics-commons-*|commons-io-*|commons-logging-*|xml-apis-ext-*)
		# the batik jars are no bundles: one wrapper bundle org.apache.batik.css holds them all
		(cd "$WORK" && mkdir -p batik && cd batik && { unzip -qo "$jar" -x 'META-INF/*' || [ $? -eq 11 ]; }) ;;
	commons-jxpath-*)
		# its servlet, jsp, beanutils and jdom imports must be optional to resolve
		mkdir -p "$WORK/jxpath" && (cd "$WORK/jxpath" && unzip -qo "$jar")
		IMPORTS=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N;$!ba' -e 's/\n //g' \
			| sed -n 's/^Import-Package: //p' \
			| sed -E 's/(javax\.servlet(\.http|\.jsp)?|org\.apache\.commons\.beanutils|org\.jdom(\.input)?)(,|$)/\1;resolution:=optional\4/g')
		unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N;$!ba' -e 's/\n //g' \
			| grep -v '^Import-Package:' | grep -v '^$' | foldmf > "$WORK/jxpath.mf"
		attr Import-Package "$IMPORTS" >> "$WORK/jxpath.mf"
		rm -f "$WORK/jxpath/META-INF/MANIFEST.MF"
		jar --create --file "$PLUGINS/$(basename "$jar")" --manifest "$WORK/jxpath.mf" -C "$WORK/jxpath" . ;;
	animal-sniffer-*) ;;
	# the Equinox launcher starts the IDE and ends its process; it finds the framework as org.eclipse.osgi_<version>.jar
	org.eclipse.equinox.launcher-*) cp "$jar" "$DEST/ide/launcher.jar" ;;
	org.eclipse.osgi-*) cp "$jar" "$PLUGINS/$(basename "$jar" | sed 's/^org.eclipse.osgi-/org.eclipse.osgi_/')" ;;
	*) cp "$jar" "$PLUGINS/" ;;
	esac
done
PACKAGES=$(cd "$WORK/batik" && find . -name '*.class' | sed 's#^\./##; s#/[^/]*$##; s#/#.#g' | sort -u \
	| sed 's/^\(org\.w3c\.css\.sac.*\)/\1;version="1.3.0"/' | paste -sd, -)
{
	attr Manifest-Version 1.0
	attr Bundle-ManifestVersion 2
	attr Bundle-SymbolicName org.apache.batik.css
	attr Bundle-Version 1.17.0
	attr Export-Package "$PACKAGES"
} > "$WORK/batik.mf"
jar --create --file "$PLUGINS/org.apache.batik.css_1.17.0.jar" --manifest "$WORK/batik.mf" -C "$WORK/batik" .

echo "$VERSION" > "$DEST/version.txt"
cp "$HERE/geb.sh" "$DEST/geb.sh"
chmod +x "$DEST/geb.sh"
cp "$HERE/oem.properties" "$DEST/oem.properties"
mkdir -p "$DEST/devices"
cp -r "$HERE/devices/." "$DEST/devices/" 2>/dev/null || true
