/*
 * Tests the Encryptor window by filling its two text fields, clicking Encrypt and checking either
 * the Base64 it shows or the message of the error dialog it opens. A PKCS12 store with one RSA key
 * pair under alias "alias" is generated by keytool into a temporary directory once for the class,
 * and its path is shared by every test. Each test builds its own window, and the window is
 * disposed after each test. The class-wide timeout also bounds the dialog-polling loop.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Drives the Encryptor window as main builds it, with a PKCS12 file made by the JDK's keytool. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EncryptorTest {
  @TempDir
  static Path dir;
  static String pfx;
  Encryptor window;

  @BeforeAll
  static void makeDefaultStore() throws Exception {
    pfx = makeStore("key.p12", "password");
  }

  static String makeStore(String name, String password) throws Exception {
    String store = dir.resolve(name).toString();
    String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    Process keytoolRun = new ProcessBuilder(keytool, "-genkeypair", "-alias", "alias", "-keyalg", "RSA",
        "-keysize", "2048", "-storetype", "PKCS12", "-keystore", store, "-storepass", password,
        "-dname", "CN=test").inheritIO().start();
    // A non-zero keytool exit fails setup here, before any test tries to load a missing store.
    assertEquals(0, keytoolRun.waitFor());
    return store;
  }

  @AfterEach
  void closeWindow() {
    window.dispose();
  }

  @Test
  void encryptShowsBase64ThatThePublicKeyDecryptsToTheTypedString() throws Exception {
    window = new Encryptor();
    window.privateKeyField.setText(pfx);
    // The non-ASCII letter checks that the text survives the round trip as UTF-8 bytes.
    window.randomStringField.setText("a random string, café");
    window.encryptButton.doClick();
    assertEquals("a random string, café", shownDecrypted(pfx, "password"));
  }

  @Test
  void encryptOpensTheStoreWithThePasswordSetInEncryptorPassword() throws Exception {
    String other = makeStore("other.p12", "s3cret");
    // Set before the window is built and cleared in finally, so later tests see the default
    // password again even if the click throws.
    System.setProperty("encryptor.password", "s3cret");
    try {
      window = new Encryptor();
      window.privateKeyField.setText(other);
      window.randomStringField.setText("text");
      window.encryptButton.doClick();
    } finally {
      System.clearProperty("encryptor.password");
    }
    assertEquals("text", shownDecrypted(other, "s3cret"));
  }

  @Test
  void encryptShowsEachFailureInAnErrorDialog() throws Exception {
    window = new Encryptor();
    assertEquals("Please copy file location of pfx file", errorAfterClick("", "text"));
    assertEquals("Please copy random string in the text area", errorAfterClick(pfx, ""));
    assertEquals("Error occurred. Please restart jar and try again",
        errorAfterClick(dir.resolve("missing.p12").toString(), "text"));
    // None of the three failed clicks may leave any output in the field.
    assertEquals("", window.encryptedStringField.getText());
  }

  /** Decrypts the shown Base64 with the public key of the store's certificate, as UTF-8 text. */
  private String shownDecrypted(String store, String password) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store)) {
      ks.load(in, password.toCharArray());
    }
    Cipher rsa = Cipher.getInstance("RSA");
    rsa.init(Cipher.DECRYPT_MODE, ks.getCertificate("alias").getPublicKey());
    byte[] typed = rsa.doFinal(Base64.decodeBase64(window.encryptedStringField.getText()));
    return new String(typed, StandardCharsets.UTF_8);
  }

  /** Clicks Encrypt and returns the message of the modal "Error" dialog it opens, closing it. */
  private String errorAfterClick(String location, String text) throws Exception {
    window.privateKeyField.setText(location);
    window.randomStringField.setText(text);
    // The click is queued on the event thread, because its modal dialog would block this thread
    // until closed.
    SwingUtilities.invokeLater(window.encryptButton::doClick);
    while (true) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
          Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
          // Disposing on the event thread closes the modal dialog, so the queued click can finish
          // before the next call.
          SwingUtilities.invokeAndWait(w::dispose);
          return (String) message;
        }
      }
      Thread.sleep(20);
    }
  }
}
