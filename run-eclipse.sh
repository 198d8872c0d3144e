#!/usr/bin/env bash
# Starts the Eclipse 4.34 IDE with this plug-in installed, on the current display.
# Usage: ./run-eclipse.sh [workspace folder] [client plug-in jar ...]
set -euo pipefail
WORKSPACE=$(realpath -m "${1:-target/workspace}")
CLIENTS=()
for jar in "${@:2}"; do CLIENTS+=("$(realpath "$jar")"); done
cd "$(dirname "$0")"

rm -rf target/eclipse
mvn -B -q -Pide -DskipTests package
E=$PWD/target/eclipse
BND=$(ls target/wrap/biz.aQute.bnd-*.jar)
cp target/com.ti.common.ui-*.jar "${CLIENTS[@]}" "$E/plugins/"

# Plain jars that the IDE needs as bundles, with optional imports.
printf 'Import-Package: *;resolution:=optional\nExport-Package: *;version=${Bundle-Version}\n' > target/wrap/plain.bnd
wrap() { # jar name, bundle symbolic name, version
    java -jar "$BND" wrap -f -p target/wrap/plain.bnd -b "$2" -v "$3" -o "$E/plugins/$2.jar" target/wrap/$1-*.jar
}
for name in css util i18n constants; do wrap batik-$name org.apache.batik.$name 1.17.0; done
wrap xmlgraphics-commons org.apache.xmlgraphics 2.9.0
wrap xml-apis-ext org.w3c.css.sac 1.3.0
wrap commons-jxpath org.apache.commons.jxpath 1.3.0
java -jar "$BND" wrap -f -p stubs/org.eclipse.cdt.core.bnd -o "$E/plugins/org.eclipse.cdt.core.jar" target/wrap/eclipse-cdt-core-*.jar

# config.ini lists every bundle but the framework and the launcher.
bundles=()
for jar in "$E"/plugins/*.jar; do
    case $(basename "$jar") in
        org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
        org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
        org.eclipse.core.runtime-*) start=@4:start ;;
        *) start= ;;
    esac
    bundles+=("reference:file:$jar$start")
done
mkdir -p "$E/configuration"
{
    echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
} > "$E/configuration/config.ini"

exec java -Dosgi.framework="file:$(ls "$E"/plugins/org.eclipse.osgi-*.jar)" \
    -jar "$(ls "$E"/plugins/org.eclipse.equinox.launcher-*.jar)" \
    -install "$E" -configuration "$E/configuration" -data "$WORKSPACE" \
    -application org.eclipse.ui.ide.workbench -consoleLog
