// The Android part of the Maven build, run by gmavenplus in generate-sources:
// unpacks each AAR dependency and puts its classes.jar on the class path, compiles the app's
// resources with its libraries' ones through Debian's aapt (R classes and resources.ap_), and
// writes the test_config.properties by which Robolectric loads the app.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def android = new File(target, 'android')
def rDir = new File(target, 'generated-sources/r')
android.mkdirs()
rDir.mkdirs()

def resDirs = []
def packages = ['com.wellevik'] as LinkedHashSet
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    def marker = new File(dir, '.unpacked')
    if (!marker.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        fixResources(new File(dir, 'res'))
        marker.text = ''
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        def handler = new DefaultArtifactHandler('aar')
        handler.addedToClasspath = true
        a.artifactHandler = handler
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

// aapt v1 reads no newer syntax than API 29's framework: rewrite what it rejects
def fixResources(File res) {
    if (!res.exists()) return
    res.eachDir { d ->
        def v = d.name =~ /-v(\d+)/
        if (v.find() && v.group(1).toInteger() > 29) { d.deleteDir(); return }
        d.eachFile { f ->
            def text = f.text
            def fixed = d.name.startsWith('values')
                    ? text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                        .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                        .replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
                    : text.replace('"@id/', '"@+id/')
            if (fixed != text) f.text = fixed
        }
    }
}

def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '34',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-J', rDir.path, '-F', "$android/resources.ap_", '--output-text-symbols', android.path,
           '--extra-packages', packages.join(':')]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
resDirs.reverse().each { cmd += ['-S', it.path] }
if (new File(base, 'src/main/res').exists()) cmd += ['-S', "$base/src/main/res"]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot("$base/stubs/src/main/java")
project.addTestCompileSourceRoot("$base/stubs/server")

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=$android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=gr.melmeria.melmeriaApp
"""
