/*
 * Encrypts text by XORing its UTF-8 bytes with an MD5 hex digest of the current time, storing each
 * key byte next to its result, then XORing the whole stream with an MD5 hex digest of the password
 * and Base64-encoding it. Decryption undoes the password XOR, then recovers each byte from its
 * pair.
 */
package com.weldavik.gameserver.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

// 시간 기반 키로 XOR 후 비밀번호 키로 한 번 더 XOR 하는 텍스트 암호화
public class Crypt
{
	private String key;

	public Crypt(String key)
	{
		this.key = key;
	}

	public String encrypt(String txt)
	{
		// 키 생성
		try
		{
			byte[] src = txt.getBytes("UTF-8");
			byte[] encrypt_key = DigestUtils.md5Hex(Long.toString(System.currentTimeMillis())).getBytes("UTF-8");
			// Each source byte becomes a pair of key byte then XORed byte, so 3 input bytes give
			// 6.
			byte[] dst = new byte[src.length * 2];
			
			int ctr = 0;
			for(int i = 0; i < src.length; i++)
			{
				// Wraps the index over the 32 hex characters of the digest.
				ctr = (ctr == encrypt_key.length ? 0 : ctr);

				dst[i * 2] = encrypt_key[ctr];
				dst[i * 2 + 1] = (byte) (src[i] ^ encrypt_key[ctr]);

				ctr++;
			}

			// 비밀번호 기반 암호화
			byte[] keyed = password_key(dst, key);

			return Base64.encodeBase64String(keyed);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return null;

	}

	public String decrypt(String txt)
	{
		byte[] src = password_key(Base64.decodeBase64(txt), key);

		// Output of encrypt always has even length, so odd length returns null.
		if (src.length % 2 != 0)
			return null;

		byte[] dst = new byte[src.length / 2];

		for (int i = 0; i < src.length / 2; i++)
		{
			// XORing a pair's two bytes cancels the key byte and leaves the original.
			dst[i] = (byte) (src[i * 2 + 1] ^ src[i * 2]);
		}
		
		return new String(dst, StandardCharsets.UTF_8);

	}

	static byte[] password_key(byte[] txt, String key)
	{

		byte[] encrypt_key = null;
		try
		{
			encrypt_key = DigestUtils.md5Hex(key).getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		byte[] dst = new byte[txt.length];

		int ctr = 0;
		for (int i = 0; i < txt.length; i++)
		{

			// Same 32-character wrap as in encrypt.
			ctr = (ctr == encrypt_key.length ? 0 : ctr);

			dst[i] = (byte) (txt[i] ^ encrypt_key[ctr]);
			ctr++;
		}

		return dst;
	}

}
