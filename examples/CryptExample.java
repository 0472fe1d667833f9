import com.weldavik.gameserver.util.Crypt;

// Encrypts a text with a key, then decrypts the cipher text back.
// Run: java -cp target/x2j.jar examples/CryptExample.java <key> <text>
public class CryptExample
{
	public static void main(String[] args)
	{
		Crypt crypt = new Crypt(args[0]);
		String cipher = crypt.encrypt(args[1]);
		System.out.println(cipher);
		System.out.println(crypt.decrypt(cipher));
	}
}
