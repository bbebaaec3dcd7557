// Build step for the Android parts that Maven lacks: unpacks every resolved AAR (classes.jar onto
// the class paths, res/ and the manifest for aapt), runs Debian's aapt to make R and the resource
// apk that Robolectric loads, and adds the stand-ins in stubs/sdk to the sources.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def resDirs = []
def packages = []
def artifacts = new LinkedHashSet(project.artifacts)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}")
    if (!dir.exists()) {
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory && it.name ==~ /classes\.jar|res\/.*|AndroidManifest\.xml|libs\/[^\/]*\.jar/ }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
            }
        }
        if (new File(dir, 'res').exists()) rewriteRes(new File(dir, 'res'))
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.each { lib ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${lib.name}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = lib
        artifacts << extra
    }
    if (new File(dir, 'res').exists()) {
        resDirs << new File(dir, 'res')
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
project.artifacts = artifacts

// aapt v1 does not read some newer resource syntax of the AARs: rewrite it once after unpacking.
def rewriteRes(File res) {
    def macros = [:]
    res.eachFileRecurse { f ->
        if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
    }
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def s = t.replaceAll(/\s*<macro name="[^"]+">[^<]*<\/macro>/, '')
        macros.each { k, v -> s = s.replace("@macro/$k", v) }
        s = s.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        s = s.replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
        s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        s = s.replaceAll(/\s*android:lStar="[^"]*"/, '')
        s = s.replaceAll(/@android:color\/system_[a-z_0-9]+/, '#FF808080')
        s = s.replaceAll(/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
        if (!f.parentFile.name.startsWith('values')) s = s.replaceAll(/"@id\//, '"@+id/')
        if (s != t) f.text = s
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "$base/src/main/AndroidManifest.xml", '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', "$target/resources.ap_", '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: $err")
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot("$base/stubs/sdk")
def data = new org.apache.maven.model.Resource()
data.directory = "$base/stubs/sdk"
data.includes = ['**/*.json']
project.addResource(data)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valreno.autoblurphotobackground
"""
