/*
 * Checks the app's bundle helpers: how ApkNameFilter matches file names, how
 * ConcatenatedFileStream joins files and fails, and how the executor providers create their
 * executors. Files are written into a per-test temporary folder.
 */
package app.bundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import support.Provider;

public class BundleTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void filterMatchesPrefixedApksAndNullAsWritten() {
    ApkNameFilter filter = new ApkNameFilter("base");
    // A name is accepted only with the prefix, a dash after it, and an .apk ending; the bare
    // "base.apk" has no dash and is rejected.
    assertTrue(filter.accept(null, "base-config.en.apk"));
    assertFalse(filter.accept(null, "base.apk"));
    assertFalse(filter.accept(null, "base-config.en.zip"));
    // A null prefix is turned into the text "null", so "null-x.apk" matches and other prefixes do
    // not.
    assertTrue(new ApkNameFilter(null).accept(null, "null-x.apk"));
    assertFalse(new ApkNameFilter(null).accept(null, "base-x.apk"));
  }

  @Test
  public void streamJoinsFilesThroughBothReadFormsAndFailsAtAMissingFile() throws Exception {
    File a = file("a", "ab");
    File empty = file("e", "");
    File c = file("c", "cde");
    try (InputStream in = stream(a, empty, c)) {
      // The single-byte read is tested first, then bulk reads take the rest across the empty
      // middle file.
      assertEquals('a', in.read());
      byte[] buf = new byte[8];
      ByteArrayOutputStream rest = new ByteArrayOutputStream();
      for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
        rest.write(buf, 0, n);
      }
      assertEquals("bcde", rest.toString());
      // After the last file the stream keeps reporting end of stream.
      assertEquals(-1, in.read());
    }
    File gone = new File(tmp.getRoot(), "gone");
    InputStream in = stream(a, gone);
    // The readable first file is fully served before the missing file is reached.
    assertArrayEquals(new byte[] {'a', 'b'}, new byte[] {(byte) in.read(), (byte) in.read()});
    // The failure appears only when the stream moves on to the missing file.
    assertThrows(FileNotFoundException.class, in::read);
    // With the missing file first, constructing the stream already throws, so the first file is
    // opened eagerly.
    assertThrows(FileNotFoundException.class, () -> stream(gone));
  }

  @Test
  public void providersHandOutSingleThreadExecutorsOnNamedThreads() throws Exception {
    check(new AssetPackExecutorProvider(), "AssetPackBackgroundExecutor");
    check(new UpdateListenerExecutorProvider(), "UpdateListenerExecutor");
  }

  private void check(Provider provider, String threadName) throws Exception {
    ExecutorService service = (ExecutorService) provider.get();
    ExecutorService other = (ExecutorService) provider.get();
    // Each get must build a new executor. The extra one is shut down so that its thread does not
    // outlive the test.
    assertNotSame(service, other);
    other.shutdown();
    List<String> runs = Collections.synchronizedList(new ArrayList<>());
    for (int i = 0; i < 20; i++) {
      int n = i;
      // Each task records its index and the name of the thread it ran on.
      service.execute(() -> runs.add(n + " " + Thread.currentThread().getName()));
    }
    service.shutdown();
    assertTrue(service.awaitTermination(5, TimeUnit.SECONDS));
    for (int i = 0; i < 20; i++) {
      // Tasks running in order, all on the expected thread name, shows a single worker thread.
      assertEquals(i + " " + threadName, runs.get(i));
    }
  }

  private File file(String name, String text) throws Exception {
    // Files.writeString writes UTF-8, so each test character becomes one byte.
    return Files.writeString(tmp.getRoot().toPath().resolve(name), text).toFile();
  }

  private static ConcatenatedFileStream stream(File... files) throws Exception {
    // The file list is fixed when the stream is created and enumerated in order.
    return new ConcatenatedFileStream(Collections.enumeration(List.of(files)));
  }
}
