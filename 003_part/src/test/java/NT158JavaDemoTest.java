import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs the demo against the stand-in device in the folder that NT158_HOME names (see the pom). */
class NT158JavaDemoTest {

	private static final String UID = "0123456789ABCDEF0123456789ABCDEF";
	private static final String F32 = "F".repeat(32);

	@Test
	void demoWalksThroughEveryCallOfAProvisionedDevice() throws Exception {
		Path home = Path.of(System.getenv("NT158_HOME"));
		Files.createDirectories(home);
		Files.writeString(home.resolve("appid"), "1234567890ABCDEF\n");
		Files.writeString(home.resolve("uid"), UID);
		Files.writeString(home.resolve("pin"), "987F6BCD E193C5B2 D507CC28 4B125AF6\n");
		Files.writeString(home.resolve("key"), "0123456789ABCDEFFEDCBA98765432100011223344556677\n");
		Files.write(home.resolve("file0"), new byte[256]);
		Files.write(home.resolve("mem"), new byte[64]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bytes, true, UTF_8));
		try {
			NT158JavaDemo.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String out = bytes.toString(UTF_8);

		// In this order; the cipher text between encrypt and decrypt is binary.
		int at = 0;
		for (String line : List.of("找到1只加密锁\n", "获取硬件ID成功,UID:" + UID + "\n", "打开NT158成功\n",
				"写0号文件成功\n", "读0号文件成功:" + F32 + "\n", "写内存区成功\n", "读内存区成功" + F32 + "\n",
				"3DES加密成功", "3DES解密成功" + F32 + "\n", "设置锁灯状态成功\n", "获取激活状态成功\n",
				"激活失败，错误码：6\n")) {
			int i = out.indexOf(line, at);
			assertTrue(i >= 0, "missing \"" + line + "\" in:\n" + out);
			at = i + line.length();
		}
		assertFalse(out.contains("3DES加密成功" + F32), out);
		// The writes persist in the device's state.
		byte[] written = F32.getBytes(US_ASCII);
		assertArrayEquals(written, Arrays.copyOf(Files.readAllBytes(home.resolve("file0")), 32));
		assertArrayEquals(written, Arrays.copyOf(Files.readAllBytes(home.resolve("mem")), 32));
		assertEquals("0", Files.readString(home.resolve("led")).trim());
	}
}
