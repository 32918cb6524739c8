/*
 * Builds a Swing window where the user enters the path of a PKCS#12 key store and a string, then
 * clicks Encrypt to see that string RSA-encrypted with the store's private key and Base64-encoded.
 * The constructor places every widget at fixed pixel bounds on a null-layout panel and wires the
 * button listener. The listener checks both fields, calls encrypt, and writes the result into the
 * text area. encrypt loads the store, takes the key and encrypts the bytes as one RSA block.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.codec.binary.Base64;

/**
 * Widgets are fields so the anonymous listener can read the inputs and write the output after the
 * constructor returns.
 */
public class Encryptor extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * Line wrapping matters because the output is long: a 2048-bit key gives 256 encrypted bytes,
   * which Base64 turns into ceil(256/3)*4 = 344 characters.
   */
  JTextArea encryptedStringField;

  JTextField privateKeyField;
  JTextField randomStringField;
  JButton encryptButton;
  JLabel randomStringLabel;
  JLabel privateKeyLabel;
  JLabel encryptedStringLabel;
  JPanel panel;
  JScrollPane scroll;

  public Encryptor() {

    super("Encryptor");
    
    Font font = new Font("Arial", Font.PLAIN, 20);

    panel = new JPanel();
    // With a null layout no component is sized automatically, so each one below needs setBounds or
    // it stays zero-sized and unseen.
    panel.setLayout(null);

    privateKeyLabel = new JLabel("Private Key Location");
    privateKeyLabel.setBounds(20, 10, 200, 30);
    privateKeyLabel.setHorizontalAlignment(SwingConstants.LEFT);
    privateKeyLabel.setFont(font);
    panel.add(privateKeyLabel);

    privateKeyField = new JTextField();
    privateKeyField.setBounds(220, 10, 500, 30);
    privateKeyField.setFont(font);
    panel.add(privateKeyField);

    randomStringLabel = new JLabel("Random String");
    randomStringLabel.setBounds(20, 60, 200, 30);
    randomStringLabel.setHorizontalAlignment(SwingConstants.LEFT);
    randomStringLabel.setFont(font);
    panel.add(randomStringLabel);

    randomStringField = new JTextField();
    randomStringField.setBounds(220, 60, 500, 30);
    randomStringField.setFont(font);
    panel.add(randomStringField);

    encryptedStringLabel = new JLabel("Encrypted String");
    encryptedStringLabel.setBounds(20, 100, 200, 30);
    encryptedStringLabel.setHorizontalAlignment(SwingConstants.LEFT);
    encryptedStringLabel.setFont(font);
    panel.add(encryptedStringLabel);

    encryptedStringField = new JTextArea();
    encryptedStringField.setFont(font);
    encryptedStringField.setLineWrap(true);
    scroll = new JScrollPane(encryptedStringField);
    scroll.setBounds(220, 100, 500, 150);
    scroll.setViewportView(encryptedStringField);
    panel.add(scroll);

    encryptButton = new JButton("Encrypt");
    encryptButton.setBounds(220, 260, 100, 30);
    encryptButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          String pfxFileLocation = privateKeyField.getText();
          String randomString = randomStringField.getText();

          // Only an empty field is rejected; a path or string made of spaces passes through to
          // encrypt.
          if (pfxFileLocation == null || pfxFileLocation.equals("")) {
            JOptionPane.showMessageDialog(null, "Please copy file location of pfx file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }

          if (randomString == null || randomString.equals("")) {
            JOptionPane.showMessageDialog(null, "Please copy random string in the text area", "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }

          // encrypt runs on the event thread, so the window stays unresponsive until the file is
          // read and the cipher finishes.
          encryptedStringField.setText(encrypt(pfxFileLocation, randomString));
        } catch (Exception e1) {
          JOptionPane.showMessageDialog(null, "Error occurred. Please restart jar and try again", "Error", JOptionPane.ERROR_MESSAGE);
          e1.printStackTrace();
        }
      }
    });
    panel.add(encryptButton);

    setSize(800, 500);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setLayout(null);
    add(panel);
    // The panel replaces the frame's content pane, so its null layout and the bounds set above
    // decide where everything appears.
    setContentPane(panel);
    setVisible(true);
  }

  /**
   * Reads the store with the password set in the encryptor.password property ("password" when
   * unset) and looks the key up under a fixed alias. If the alias is absent, getKey returns null and
   * cipher init throws.
   */
  public String encrypt(String pfxFileLocation, String randomString) throws Exception {
    // PKCS12 is the key store type used for .pfx files.
    KeyStore ks = KeyStore.getInstance("PKCS12");
    String pwd = System.getProperty("encryptor.password", "password");
    try (FileInputStream certiStream = new FileInputStream(pfxFileLocation)) {
      ks.load(certiStream, pwd.toCharArray());
    }
    // The store password also unlocks the key entry. The cast assumes the alias holds a private
    // key.
    PrivateKey privateKey = (PrivateKey) ks.getKey("alias", pwd.toCharArray());

    // RSA encryption with the private key from the PFX file
    Cipher rsa = Cipher.getInstance("RSA");
    rsa.init(Cipher.ENCRYPT_MODE, privateKey);
    // getBytes takes UTF-8, so the same text encrypts alike on every platform. The
    // default "RSA" cipher pads as PKCS#1 v1.5, so input must fit the key size minus 11 bytes: a
    // 2048-bit key takes at most 245 bytes.
    byte[] encrypted = rsa.doFinal(randomString.getBytes(StandardCharsets.UTF_8));

    return Base64.encodeBase64String(encrypted);
  }

  public static void main(String[] args) throws Exception {
    // The constructor already makes the frame visible, so the calls that follow act on a window
    // that is already showing.
    Encryptor encryptor = new Encryptor();
    encryptor.invalidate();
    encryptor.validate();
    encryptor.repaint();
  }
}
