package com.vmware.dbconfig.utilities;

import com.vmware.dbconfig.utilities.exceptions.CryptoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts with the public key of an X.509 certificate and decrypts with the matching RSA private
 * key, both read from PEM files.
 */
public class CryptoManager {

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";

	private final PrivateKey privateKey;
	private final PublicKey publicKey;

	/**
	 * @param keyFile RSA private key, PEM (PKCS#8).
	 * @param certFile X.509 certificate, PEM.
	 */
	public CryptoManager(File keyFile, File certFile) throws CryptoException {
		try (InputStream certStream = new FileInputStream(certFile)) {
			String pem = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII);
			byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
			this.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			this.publicKey = CertificateFactory.getInstance("X.509").generateCertificate(certStream).getPublicKey();
		}
		catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException("Unable to read key or certificate.", e);
		}
	}

	/**
	 * @return the Base64 text of the text encrypted with the certificate's public key.
	 */
	public char[] encrypt(String plainText) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted).toCharArray();
		}
		catch (GeneralSecurityException e) {
			throw new CryptoException("Unable to encrypt.", e);
		}
	}

	/**
	 * @return the plain text of Base64 text that encrypt produced.
	 */
	public char[] decrypt(String encryptedText) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encryptedText));
			return new String(plain, StandardCharsets.UTF_8).toCharArray();
		}
		catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException("Unable to decrypt.", e);
		}
	}
}
