#!/bin/sh
# Start script of the Geb IDE: the script the IDE knows as "-gebstartscript".
# Applies a pending update, writes ide/configuration/config.ini from ide/plugins/ and starts the IDE
# with the Equinox launcher (ide/launcher.jar), reading the plug-ins' extensions anew each time.
# Usage: geb.sh [workspace folder] (default: ~/geb-workspace)
ROOT=$(cd "$(dirname "$0")" && pwd)
SELF="$ROOT/$(basename "$0")"
WORKSPACE=${1:-$HOME/geb-workspace}
if [ -f "$ROOT/updates/doupdate.sh" ] && [ ! -f "$ROOT/updates/updatedone.txt" ]; then
	sh "$ROOT/updates/doupdate.sh"
fi
CONF="$ROOT/ide/configuration"
mkdir -p "$CONF"
BUNDLES=
for jar in "$ROOT"/ide/plugins/*.jar; do
	case $(basename "$jar") in
	org.eclipse.osgi_[0-9]*) continue ;;
	org.eclipse.equinox.common-[0-9]*|org.apache.felix.scr-[0-9]*|org.eclipse.equinox.event-[0-9]*) START=@2:start ;;
	org.eclipse.core.runtime-[0-9]*) START=@start ;;
	*) START= ;;
	esac
	BUNDLES="$BUNDLES${BUNDLES:+,}reference\\:file\\:$jar$START"
done
cat > "$CONF/config.ini" <<CONFIG
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
CONFIG
exec java -Declipse.noRegistryCache=true -jar "$ROOT/ide/launcher.jar" -install "$ROOT/ide" -configuration "file:$CONF/" -data "file:$WORKSPACE" \
	-consoleLog -clean -gebstartscript "$SELF"
