/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 1024-byte chunks so
 * memory use stays the same at any file size. Returns "" for a path that is not a regular file or
 * when reading fails.
 */
package com.brisato.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHasher {

  private static char [] hexChars = new char [] {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  public static String computeFileMd5(File f) {
    if (!f.isFile()) {
      return "";
    }
    
    byte [] buffer = new byte[1024];
    MessageDigest digest = null;
    String hash = "";
    try {
      InputStream fis = new FileInputStream(f);
      digest = MessageDigest.getInstance("MD5");
      
      int numRead = 0;
      while ((numRead = fis.read(buffer)) != -1) {
        digest.update(buffer, 0, numRead);
      }
      fis.close();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    hash = toHex(digest.digest());
    return hash;
  }

  
  private static String toHex(byte [] bytes) {
    // Each byte becomes two hex characters, so an MD5 digest gives 32.
    StringBuilder sb = new StringBuilder(bytes.length << 1);
    
    for (int i=0; i<bytes.length; i++) {
      // High nibble first: the byte 0xA5 gives (0xA5 & 0xf0) >>> 4 = 10 → 'a', then 0xA5 & 0x0f =
      // 5 → '5'; masking before the shift drops the sign bits the byte picks up when widened to
      // int.
      sb.append(hexChars[(bytes[i] & 0xf0) >>> 4]);
      sb.append(hexChars[bytes[i] & 0x0f]);
    }
    return sb.toString();
  }
  
}
