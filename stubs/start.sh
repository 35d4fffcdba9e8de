#!/usr/bin/env bash
# Starts the stand-in server (stubs/) with the built plug-in jar in run/plugins and the sample head
# database stubs/heads.csv; type "help" for what it reads. Build first: mvn package
set -e
cd "$(dirname "$0")/.."
mkdir -p run/plugins
cp target/HeadDatabase.jar run/plugins/
exec java -cp "target/HeadDatabase-stubs.jar:target/lib/*" org.bukkit.craftbukkit.v1_12_R1.Main run "${1:-stubs/heads.csv}"
