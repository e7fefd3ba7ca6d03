/*
 * Unit checks for the web utility helpers, using a temporary folder for files. They cover
 * SecurityUtil's hex encryption, key sizing, file digests and signatures, AdBlocker's URL
 * matching, and AppUtil's directory size and recursive delete.
 */
package app.webutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebUtilTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates missing parent folders first so nested paths work. It writes with the platform default
   * charset.
   */
  private File write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(file)) {
      w.write(text);
    }
    return file;
  }

  @Test
  public void encryptionKeysAndSignatures() throws IOException {
    // Nine input bytes come out as 18 upper-case hex characters, two per byte, and decryption
    // accepts either case.
    String hex = SecurityUtil.encrypt("hello web", "key");
    assertEquals(18, hex.length());
    assertEquals(hex.toUpperCase(), hex);
    assertEquals("hello web", SecurityUtil.decrypt(hex, "key"));
    assertEquals("hello web", SecurityUtil.decrypt(hex.toLowerCase(), "key"));
    assertNotEquals("hello web", SecurityUtil.decrypt(hex, "other"));

    // Keys are brought to exactly 32 characters: "abc" is padded with 29 '0' characters, and a
    // 40-character key is cut to its first 32.
    assertEquals("abc" + "0".repeat(29), new String(SecurityUtil.makeKey("abc").getEncoded(), StandardCharsets.UTF_8));
    assertEquals("0".repeat(32), new String(SecurityUtil.makeKey(null).getEncoded(), StandardCharsets.UTF_8));
    assertEquals("x".repeat(32), new String(SecurityUtil.makeKey("x".repeat(40)).getEncoded(), StandardCharsets.UTF_8));

    // The expected value is the lower-case MD5 hex of the file's three bytes. A missing file
    // yields null rather than an exception.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.fileMd5(write(tmp.newFile("abc.txt"), "abc")));
    assertNull(SecurityUtil.fileMd5(new File(tmp.getRoot(), "missing")));

    // With a null or empty array, the signature is just the device id.
    assertEquals("dev13", SecurityUtil.makeSignature(null, "dev13"));
    assertEquals("dev13", SecurityUtil.makeSignature(new String[0], "dev13"));
    // md5(md5("a+b+") + "DeviceId=dev13") = 9148c328e26b665f..., chars 4 and 11 upper-cased
    assertEquals("9148C328e26B665f6449e51e72f2151e", SecurityUtil.makeSignature(new String[] {"a", null, "b"}, "dev13"));
  }

  @Test
  public void adBlockerMatchesHostsAndPathSegments() {
    // Entries go into the shared static set, so the finally block clears it to keep other tests
    // unaffected.
    AdBlocker.blockedHosts.add("ads.example.com");
    AdBlocker.blockedHosts.add("tracker");
    try {
      assertTrue(AdBlocker.isBlockedUrl("https://ads.example.com/banner.js"));
      assertTrue(AdBlocker.isBlockedUrl("https://cdn.eu.ads.example.com/"));
      assertFalse(AdBlocker.isBlockedUrl("https://example.com/"));
      // A URL whose host equals the single-label entry is not blocked. Yet the same entry as the
      // last path segment blocks the URL, and so does a full listed host in the path.
      assertFalse(AdBlocker.isBlockedUrl("https://tracker/"));
      assertFalse(AdBlocker.isBlockedUrl("not a url"));
      assertTrue(AdBlocker.isBlockedUrl("https://safe.example.org/load/ads.example.com"));
      assertTrue(AdBlocker.isBlockedUrl("https://safe.example.org/load/tracker"));
    } finally {
      AdBlocker.blockedHosts.clear();
    }
  }

  @Test
  public void cacheSizeAndRecursiveDelete() throws IOException {
    File dir = tmp.newFolder("cache");
    write(new File(dir, "a.txt"), "abc");
    write(new File(dir, "sub/deeper/b.txt"), "hello");
    // Sizes add up across nested folders: 3 bytes plus 5 bytes gives 8.
    assertEquals(8, AppUtil.dirSize(dir));
    assertTrue(AppUtil.deleteRecursive(dir));
    assertFalse(dir.exists());
    // Deleting a folder that no longer exists returns false, and so does passing null.
    assertFalse(AppUtil.deleteRecursive(dir));
    assertFalse(AppUtil.deleteRecursive(null));
  }
}
