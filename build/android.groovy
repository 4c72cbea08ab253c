// gmavenplus, phase generate-sources. 1) unpack every resolved AAR to target/aars/<g>/<a>-<v>/,
// 2) re-point each AAR artifact at its classes.jar and mark it "added to classpath" (compiler,
// surefire and exec of this same mvn run then see it), 3) run aapt v1 -> R.java + resources.ap_.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
File genDir = new File(target, 'generated-sources/aapt')
File apk = new File(props['android.resource.apk'])

def patchValues = { String xml ->
  xml = xml.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>') // <id name=".."/> shorthand
  xml = xml.replaceAll(/\s*<attr\s+name="android:lStar"\s*\/>/, '')                 // API 31 attr, absent in API 29 framework-res
  xml
}

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'
handler.language = 'java'
handler.addedToClasspath = true

def resDirs = []
def packages = new LinkedHashSet<String>()
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
  File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
  File stamp = new File(dir, '.unpacked')
  if (!stamp.isFile() || stamp.text != a.file.path) {
    dir.deleteDir()
    dir.mkdirs()
    new ZipFile(a.file).withCloseable { zip ->
      zip.entries().each { e ->
        if (e.directory) return
        File out = new File(dir, e.name).canonicalFile
        if (!out.path.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("bad entry ${e.name} in ${a.file}")
        out.parentFile.mkdirs()
        byte[] bytes = zip.getInputStream(e).bytes
        if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/) bytes = patchValues(new String(bytes, 'UTF-8')).getBytes('UTF-8')
        out.bytes = bytes
      }
    }
    stamp.text = a.file.path
  }
  File classes = new File(dir, 'classes.jar')
  if (classes.isFile()) {
    a.file = classes
    a.artifactHandler = handler
  }
  if (new File(dir, 'libs').isDirectory()) log.warn("AAR ${a.id} has libs/*.jar: not put on the class path")
  File res = new File(dir, 'res')
  boolean hasRes = res.isDirectory() && res.listFiles().any { it.isDirectory() && it.list().length > 0 }
  if (hasRes) {
    resDirs << res
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
    packages << m[0][1]
  }
}

String extra = ((props['android.extra.packages'] ?: '').split(':').findAll { it } + packages).unique().join(':')
genDir.deleteDir()
genDir.mkdirs()
apk.parentFile.mkdirs()
def cmd = [props['aapt.executable'], 'package', '-f', '-m', '--auto-add-overlay',
           '-M', props['android.manifest'],
           '-I', props['android.framework.res'],
           '-S', props['android.res']] +
          resDirs.collectMany { ['-S', it.path] } +
          (new File(props['android.assets']).isDirectory() ? ['-A', props['android.assets']] : []) +
          ['-J', genDir.path, '-F', apk.path, '--extra-packages', extra]
log.info("aapt: " + cmd.join(' '))
def proc = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
String output = proc.inputStream.text
int rc = proc.waitFor()
if (output.trim()) log.info(output.trim())
if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc)
// First on javac's -sourcepath: the tree's R.java files are excluded from the compile, and so are
// these (excludes match paths in every source root), so javac finds R by -sourcepath, in this order.
project.compileSourceRoots.remove(genDir.path)
project.compileSourceRoots.add(0, genDir.path)
