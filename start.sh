#!/bin/sh
# Starts the program: builds if needed, lays out target/app as an installed Eclipse program (src/build/Layout.java),
# starts the stand-ins of stubs/ and launches the workbench through the Equinox launcher.
# Usage: ./start.sh [workspace folder [file to open...]]   (default: ~/RecipeOrganizer/Workspace; the program keeps its
# workspace in a folder named Workspace and moves the data there from any other name). No display: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
WORKSPACE="${1:-$HOME/RecipeOrganizer/Workspace}"
if [ $# -gt 0 ]; then shift; fi
# the plug-in as a build leaves it (com.taldelin.dralevia.ui.jar) or as Layout.java renamed it
JAR=$(ls -t target/app/plugins/com.taldelin.dralevia.ui.jar target/app/plugins/com.taldelin.dralevia.ui_*.jar 2>/dev/null | head -1)
if [ -z "$JAR" ] || [ -n "$(find src stubs bundles plugin.xml pom.xml META-INF -newer $JAR 2>/dev/null | head -1)" ]; then
	mvn -q -B -Dmaven.test.skip=true package
fi
LAUNCHER=$(java src/build/Layout.java target/app)
mkdir -p "$WORKSPACE"
# the stand-in web servers (stubs/standin), on ports 80 and 443 of this machine
java -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:target/classes/lib/*" standin.StandInServer 80 target/standin-store &
STANDIN=$!
trap 'kill $STANDIN' EXIT
# they answer https with a key they make in their store, which the program trusts
while [ ! -f target/standin-store/tls.p12 ] && kill -0 $STANDIN 2>/dev/null; do sleep 1; done
# as root, the program runs in a mount namespace of its own whose /etc/hosts adds stubs/hosts and whose system
# certificates add the stand-ins' key, so that the in-app browser, which reads neither -Djdk.net.hosts.file nor the
# trust store, finds and trusts the stand-ins too
hosts() {
	if [ "$(id -u)" = 0 ]; then
		cat /etc/hosts stubs/hosts > target/hosts
		{ cat /etc/ssl/certs/ca-certificates.crt
			keytool -exportcert -rfc -alias standin -keystore target/standin-store/tls.p12 -storepass standin; } > target/certificates.crt
		unshare -m sh -c 'mount --bind target/hosts /etc/hosts &&
			mount --bind target/certificates.crt /etc/ssl/certs/ca-certificates.crt && exec "$@"' sh "$@"
	else
		"$@"
	fi
}
# exit code 23 asks for a restart, as the native launcher does
set +e
while :; do
	hosts java -Djdk.net.hosts.file=stubs/hosts \
		-Djavax.net.ssl.trustStore=target/standin-store/tls.p12 -Djavax.net.ssl.trustStorePassword=standin \
		-Ddralevia.cloud.url=http://127.0.0.1/v1 \
		-jar "target/app/plugins/$LAUNCHER" \
		-configuration target/app/configuration -data "$WORKSPACE" -consoleLog "$@"
	[ $? = 23 ] || break
	set --
done
