/*
 * Encrypts and decrypts strings with AES in CBC mode and carries the ciphertext as Base64 text.
 * Both directions build the key and IV the same way through zeroPad, which fills the bytes out
 * with zeros to a whole number of cipher blocks, so text encrypted here decrypts here with the
 * same key. Any failure is printed, and the caller gets an empty string instead of an exception.
 */
package com.by.loan.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <h1>AES加解密工具</h1>
 *
 */
public class AesCipher {
  private static final String ivKey = "5efd3f6060e20330";

  public static String encrypt(String data, String key) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      int blockSize = cipher.getBlockSize();

      byte[] dataBytes = data.getBytes();
      int plaintextLength = dataBytes.length;
      // With NoPadding the cipher accepts only whole blocks, so the plaintext is grown to the next
      // multiple of the block size; for example, 20 bytes with 16-byte blocks become 32, and the
      // last 12 are zeros.
      if (plaintextLength % blockSize != 0) {
        plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
      }
      byte[] plaintext = new byte[plaintextLength];
      System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

      // The padded key length picks the AES key size: a 16-byte key stays 128-bit, while a 20-byte
      // key is padded to 32 bytes and so becomes 256-bit.
      SecretKeySpec keyspec = new SecretKeySpec(zeroPad(key, blockSize), "AES");
      IvParameterSpec ivspec = new IvParameterSpec(zeroPad(ivKey, blockSize));

      cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

      byte[] encrypted = cipher.doFinal(plaintext);
      return new String(Base64.encode(encrypted, Base64.DEFAULT)).trim();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static String decrypt(String data, String key) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      int blockSize = cipher.getBlockSize();

      SecretKeySpec keyspec = new SecretKeySpec(zeroPad(key, blockSize), "AES");
      IvParameterSpec ivspec = new IvParameterSpec(zeroPad(ivKey, blockSize));

      cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

      byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
      byte[] original = cipher.doFinal(encrypted);
      // trim() removes the trailing zero bytes that were added before encryption, because they
      // decode to chars below space; it also strips any leading or trailing whitespace the
      // original text had.
      return new String(original).trim();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  /**
   * Returns the string's bytes in the platform default charset, extended with zeros to a multiple
   * of blockSize; a length already on a block boundary gets no padding.
   */
  public static byte[] zeroPad(String data, int blockSize) {
    byte[] filledData = data.getBytes();
    int plaintextLength = filledData.length;
    if (plaintextLength % blockSize != 0) {
      plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
    }
    byte[] plaintext = new byte[plaintextLength];
    System.arraycopy(filledData, 0, plaintext, 0, filledData.length);
    return plaintext;
  }
}
