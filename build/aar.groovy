// Runs in generate-sources (gmavenplus). Maven cannot use an .aar by itself: each one is unpacked
// once under target/aar, its classes.jar and libs/*.jar are joined into one jar that replaces the
// artifact's file on the compile and test classpaths, and its res/ goes to aapt beside the app's.
import groovy.ant.AntBuilder
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def ant = new AntBuilder()
ant.project.buildListeners.each { it.messageOutputLevel = 0 }
def resDirs = [], libPackages = [] as Set
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.artifactId}-${a.version}")
    def jar = new File(dir, 'all-classes.jar')
    if (!jar.exists()) {
        ant.unzip(src: a.file, dest: dir)
        // aapt v1 rejects some AAPT2-only syntax in library values: rewrite it in the copy.
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
                        .replaceAll(/<attr format="\w+" name="(android:\w+)"/, '<attr name="$1"')
                if (f.parentFile.name.startsWith('layout')) fixed = fixed.replaceAll(/"@id\//, '"@+id/')
                if (fixed != text) f.write(fixed, 'UTF-8')
            }
        }
        ant.jar(destfile: jar) {
            if (new File(dir, 'classes.jar').exists()) zipfileset(src: new File(dir, 'classes.jar'))
            if (new File(dir, 'libs').exists()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { zipgroupfileset(file: it) }
        }
    }
    a.file = jar
    a.artifactHandler = handler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) {
        libPackages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

// aapt: the app's R and the binary resources that Robolectric loads.
def appPackage = 'com.alrotix.animeshifter'
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '--min-sdk-version', '24', '--target-sdk-version', '34',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', gen.path, '-F', new File(target, 'resources.ap_').path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// Library code reads its own R: each library package gets an R whose classes extend the app's.
def appR = new File(gen, appPackage.replace('.', '/') + '/R.java')
def rText = appR.getText('UTF-8').replace('public static final class', 'public static class')
appR.write(rText, 'UTF-8')
def kinds = (rText =~ /public static class (\w+)/).collect { it[1] }
libPackages.findAll { it != appPackage }.each { pkg ->
    def f = new File(gen, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.write("package ${pkg};\npublic final class R {\n" +
            kinds.collect { "    public static final class ${it} extends ${appPackage}.R.${it} {}\n" }.join('') + "}\n", 'UTF-8')
}

// Robolectric reads the manifest and the resource apk from this file on the test classpath.
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${project.basedir}/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=${appPackage}\n"
