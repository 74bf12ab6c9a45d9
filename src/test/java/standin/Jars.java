package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/**
 * Jars built at run time, their classes compiled from source text, so that no class of theirs is
 * on the class path.
 */
public final class Jars {

	private static final List<String> compiled = new ArrayList<String>();

	private Jars() {
	}

	/**
	 * The source of jt.Hello, whose hello(s) returns "v<version> s".
	 */
	public static String hello(int version) {
		return "package jt; public class Hello { public static String hello(String s) { return \"v" + version
				+ " \" + s; } public static int twice(int a) { return 2 * a; } }";
	}

	/**
	 * The jar path with the manifest text (none when null) and the entries, given as name and
	 * content; a "*.java" entry is compiled against the classes of the jars built before and its
	 * classes go in the jar instead.
	 */
	public static Path jar(Path path, String manifest, String... entries) throws IOException {
		Path src = Files.createTempDirectory("src");
		Path out = Files.createTempDirectory("classes");
		List<String> args = new ArrayList<String>(List.of("-d", out.toString(), "-cp", String.join(File.pathSeparator, compiled)));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(path))) {
			if (manifest != null) {
				put(jar, "META-INF/MANIFEST.MF", manifest.getBytes());
			}
			for (int i = 0; i < entries.length; i += 2) {
				if (entries[i].endsWith(".java")) {
					args.add(Files.writeString(src.resolve(entries[i]), entries[i + 1]).toString());
				} else {
					put(jar, entries[i], entries[i + 1].getBytes());
				}
			}
			if (args.size() > 4 && ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
				throw new IOException("javac failed");
			}
			try (Stream<Path> classes = Files.walk(out)) {
				for (Path c : (Iterable<Path>) classes.filter(Files::isRegularFile)::iterator) {
					put(jar, out.relativize(c).toString(), Files.readAllBytes(c));
				}
			}
		}
		compiled.add(out.toString());
		return path;
	}

	private static void put(JarOutputStream jar, String name, byte[] data) throws IOException {
		jar.putNextEntry(new ZipEntry(name));
		jar.write(data);
		jar.closeEntry();
	}
}
