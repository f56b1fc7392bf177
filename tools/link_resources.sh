#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars
# and target/test-aars, puts their classes on the class paths, and links the app's resources with
# theirs through Debian's aapt into target/resources.ap_ and R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
	dir=$t/aar/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	case $aar in
		$t/test-aars/*) unzip -qo "$dir/classes.jar" -d $t/test-classes; continue ;;
		*) unzip -qo "$dir/classes.jar" -d $t/classes ;;
	esac
	if [ -d "$dir/res" ]; then
		# Debian's aapt rejects <id name="x"/> in values.
		sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' "$dir"/res/values/*.xml
		res+=(-S "$dir/res")
	fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r -F $t/resources.ap_ \
	-S src/main/res "${res[@]}" -A src/main/assets \
	--extra-packages "$(IFS=:; echo "${packages[*]}")"
