/*
 * Tests drive RenameTask through an Ant project loaded from example/build.xml, passing attributes
 * as name/value pairs and capturing error-level log text in a buffer. They check the generated
 * files, the error messages for bad settings and failed copies, recursive deletion, and running
 * main without a project.
 */
package com.mirero.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the task as <renametoken>, defined by example/build.xml in an Ant project; errors are caught by a logger.
public class RenameTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each JUnit test gets a fresh instance, so this buffer only gathers errors from one test; the
	 * loop test resets it per case.
	 */
	private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
	private final String template = new File("example/template").getAbsolutePath();
	private final String nl = System.lineSeparator();

	private void run(String... attributes) {
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		DefaultLogger logger = new DefaultLogger();
		// MSG_ERR lets only error-level messages through, so the buffer holds just the errors the
		// assertions search.
		logger.setMessageOutputLevel(Project.MSG_ERR);
		logger.setErrorPrintStream(new PrintStream(errors, true));
		project.addBuildListener(logger);
		RenameTask task = (RenameTask) project.createTask("renametoken");
		// Attributes must come in name/value pairs; an odd count makes attributes[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attributes.length; i += 2) {
			// Values go through the runtime wrapper, as attributes written in XML would, and
			// perform() applies them before running the task.
			task.getRuntimeConfigurableWrapper().setAttribute(attributes[i], attributes[i + 1]);
		}
		task.perform();
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void generatesProjectFromTemplate() throws Exception {
		// The destdir holds the token wrapped in @ signs, and "out-demo" is expected, so the
		// wrapped token in the destination path is replaced too.
		run("srcdir", template, "destdir", tmp.getRoot() + "/out-@__template__@", "token", "__template__", "replacement", "demo");
		File out = new File(tmp.getRoot(), "out-demo");
		assertEquals("name=demo" + nl + "title=demo by demo" + nl, read(new File(out, "demo.properties")));
		assertEquals("Notes for demo." + nl, read(new File(out, "demo/notes-demo.txt")));
	}

	@Test
	public void badSettingsAreLoggedAndNothingIsCopied() throws Exception {
		String dest = tmp.getRoot() + "/out";
		// Element 0 of each row is the expected error text, and the rest are attribute pairs; the
		// second row omits destdir, so "[null]" is expected.
		String[][] cases = {
			{"missing] is not a directory1!", "srcdir", "missing", "destdir", dest, "token", "t", "replacement", "r"},
			{"[null] is not a directory1!", "srcdir", template, "token", "t", "replacement", "r"},
			{"token is null!", "srcdir", template, "destdir", dest, "replacement", "r"},
			{"replacement is null!", "srcdir", template, "destdir", dest, "token", "t"},
		};
		for (String[] settings : cases) {
			errors.reset();
			run(Arrays.copyOfRange(settings, 1, settings.length));
			assertTrue(errors.toString(), errors.toString().contains(settings[0]));
			assertTrue(!new File(dest).exists() || new File(dest).list().length == 0);
		}
	}

	@Test
	public void failedFileIsLoggedAndCopyGoesOn() throws Exception {
		File src = tmp.newFolder("src");
		Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(src, "b.txt").toPath(), "b".getBytes());
		// A directory named a.txt already in dest makes a.txt fail to copy, while b.txt must still
		// be written.
		File dest = tmp.newFolder("dest", "a.txt").getParentFile();
		run("srcdir", src.getPath(), "destdir", dest.getPath(), "token", "t", "replacement", "r");
		assertTrue(errors.toString().contains("a.txt]copyFiles file error3!"));
		assertEquals("b" + nl, read(new File(dest, "b.txt")));
	}

	@Test
	public void deleteFileRemovesNestedTree() throws Exception {
		Files.write(new File(tmp.newFolder("top", "a", "b"), "c.txt").toPath(), "c".getBytes());
		new RenameTask().deleteFile(tmp.getRoot() + "/top");
		assertFalse(new File(tmp.getRoot(), "top").exists());
	}

	@Test
	public void mainRunsWithoutAnAntProject() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Without an Ant logger, main's errors are caught by swapping System.err, which is
		// restored in finally even if main throws.
		System.setErr(new PrintStream(out, true));
		try {
			RenameTask.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("template] is not a directory1!"));
	}
}
