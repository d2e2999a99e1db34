package com.ixletra.virtualblackboard.customclass;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lecture file (.d4z): a random 12-byte IV, then the recorded XML under AES-GCM, so that a file
 * that is not a lecture fails to decrypt instead of giving a wrong text.
 */
public class ClsEncryptDecrypt {
    private static final int IV_LENGTH = 12;

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("vblackboard-lecture".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, 0, IV_LENGTH));
        return cipher;
    }

    public static void encrypt(String xmlPath, String d4zPath) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(Files.readAllBytes(Paths.get(xmlPath)));
        FileOutputStream out = new FileOutputStream(d4zPath);
        out.write(iv);
        out.write(data);
        out.close();
    }

    public static String decrypt(String filePath) throws Exception {
        byte[] data = Files.readAllBytes(Paths.get(filePath));
        byte[] text = cipher(Cipher.DECRYPT_MODE, data).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(text, "UTF-8");
    }
}
