#!/usr/bin/env bash
# Makes the backend stand-in's update packages (the "versions" table's updateUrl files): real,
# minimal, unsigned APKs holding only a manifest with the app's package and that version, so that
# PackageManager.getPackageArchiveInfo (Util.hasNewVersionApk, getDownloadedApkVersionCode) can read
# the downloaded sk.apk. Needs aapt and the framework's android.jar or framework-res.apk.
# Usage: stubs/server/files/apk/make-apks.sh [path to android.jar or framework-res.apk]
set -euo pipefail
cd "$(dirname "$0")"
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$(mktemp -d)
for v in 1:1.0 2:1.1; do
  code=${v%%:*}; name=${v#*:}
  cat > "$T/AndroidManifest.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="com.renvolio.vt.skzg" android:versionCode="$code" android:versionName="$name">
    <uses-sdk android:minSdkVersion="16" android:targetSdkVersion="28" />
    <application android:label="sk" />
</manifest>
XML
  aapt package -f -M "$T/AndroidManifest.xml" -I "$FW" -F "app-$name.apk"
done
rm -rf "$T"
