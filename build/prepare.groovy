// Build step run by gmavenplus at generate-sources (see pom.xml):
//  1. puts the classes.jar of every AAR dependency on the class paths;
//  2. rewrites the kotlin-android-extensions compiler plugin for the non-embeddable compiler;
//  3. copies src/main/java, minus the files listed in not-yet-built.txt, to ${app.src};
//  4. pins R.id to the values of ViewIds.java and runs aapt for R classes and resources.ap_.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def base = project.basedir
def props = project.properties

def unzip(File zip, File dest) {
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}

// 1. AARs
def aarDirs = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        new ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.extension = 'jar'
    handler.language = 'java'
    a.artifactHandler = handler
    aarDirs << dir
}

// 2. kotlin-android-extensions, with org/jetbrains/kotlin/com/intellij/ read as com/intellij/
def kaeVersion = props['kotlin.version']
def kaeJar = new File(session.localRepository.basedir,
        "org/jetbrains/kotlin/kotlin-android-extensions/${kaeVersion}/kotlin-android-extensions-${kaeVersion}.jar")
def kaeOut = new File(target, 'kae/kotlin-android-extensions.jar')
if (!kaeOut.exists() || kaeOut.lastModified() < kaeJar.lastModified()) {
    kaeOut.parentFile.mkdirs()
    def prefix = 'org/jetbrains/kotlin/com/intellij/'
    def remapper = new Remapper() {
        @Override
        String map(String name) { name.startsWith(prefix) ? name.substring('org/jetbrains/kotlin/'.length()) : name }
    }
    new ZipFile(kaeJar).withCloseable { zf ->
        new ZipOutputStream(new FileOutputStream(kaeOut)).withCloseable { zos ->
            zf.entries().each { ZipEntry e ->
                zos.putNextEntry(new ZipEntry(e.name))
                def bytes = zf.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def cw = new ClassWriter(0)
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0)
                    bytes = cw.toByteArray()
                }
                zos.write(bytes)
                zos.closeEntry()
            }
        }
    }
}

// 3. sources in the build
def javaRoot = new File(base, 'src/main/java')
def left = new File(base, 'not-yet-built.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def appSrc = new File(props['app.src'])
appSrc.deleteDir()
javaRoot.eachFileRecurse { f ->
    if (!f.file) return
    def rel = javaRoot.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (left.contains(rel)) return
    def out = new File(appSrc, rel)
    out.parentFile.mkdirs()
    Files.copy(f.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(appSrc.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addCompileSourceRoot(props['r.src'])

// 4. resources: ids from ViewIds.java keep their values
def idsRes = new File(target, 'generated-res/values')
idsRes.mkdirs()
def ids = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
(new File(javaRoot, 'com/jalnolin/android/merchant/ViewIds.java').text =~ /public static final int (\w+) = (0x[0-9a-fA-F]+);/).each { m ->
    ids << "  <item type=\"id\" name=\"${m[1]}\"/>\n  <public type=\"id\" name=\"${m[1]}\" id=\"${m[2]}\"/>\n"
}
ids << '</resources>\n'
new File(idsRes, 'ids.xml').text = ids.toString()

def packages = aarDirs.collect { d ->
    (new File(d, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}.unique()
packages << "${props['app.package']}.printers"
def rSrc = new File(props['r.src'])
rSrc.deleteDir()
rSrc.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', props['framework.res'],
           '-J', rSrc.path,
           '-F', props['resources.apk'],
           '--output-text-symbols', target.path,
           '--extra-packages', packages.join(':')]
[new File(base, 'src/main/res'), idsRes.parentFile].each { cmd += ['-S', it.path] }
aarDirs.each { d -> def r = new File(d, 'res'); if (r.directory) cmd += ['-S', r.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
