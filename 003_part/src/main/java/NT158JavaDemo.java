/*
 * Drives a native dongle library through one demo run. It first looks up devices by a user ID,
 * then passes the first returned handle to every later call: login, file and memory writes and
 * read-backs, in-place 3DES, the LED, and activation. Each call returns an int status where 0
 * means success. The program only prints that status, so every later step runs whatever the
 * earlier ones returned.
 */
import com.melsaria.nt158.NT158Lib;

public class NT158JavaDemo {
	
	public static void main(String[] args) {

		NT158Lib nt158 = NT158Lib.getInstance();
		int rtn;
		int[] keyHandles = new int[8]; // 设备句柄数组
		// A one-element array serves as an out-parameter; the library stores the count of devices
		// found in keyNumber[0].
		int[] keyNumber = new int[1]; // 查找到的设备数记录缓冲区
		// 按用户编号查找设备
		rtn = nt158.NT158Find("1234567890ABCDEF", keyHandles, keyNumber);
		if (rtn == 0) {
			System.out.println("找到" + keyNumber[0] + "只加密锁");
		} else {
			System.out.println("查找失败，错误码：" + rtn);
		}

		byte[] UID = new byte[32]; // 32字节的硬件ID缓冲区
		rtn = nt158.NT158GetUid(keyHandles[0], UID); // 获取指定设备的硬件ID
		if (rtn == 0) {

			// new String decodes all 32 bytes with the platform default charset, including any
			// trailing bytes the library left unset.
			System.out.println("获取硬件ID成功,UID:" + new String(UID));
		} else {
			System.out.println("获取硬件ID失败，错误码：" + rtn);
		}

		int uPin1 = 0x987F6BCD, uPin2 = 0xE193C5B2, uPin3 = 0xD507CC28, uPin4 = 0x4B125AF6; // 用户口令，16个字节值
		rtn = nt158.NT158Login(keyHandles[0], uPin1, uPin2, uPin3, uPin4); // 用用户口令打开锁
		if (rtn == 0) {
			System.out.println("打开NT158成功");
		} else {
			System.out.println("打开NT158失败，错误码：" + rtn);
		}

		int fileId = 0, startAddr = 0, length = 32; // 当前的数据文件编号为0，长度32字节
		// Each character is one ASCII byte, so getBytes yields exactly 32 bytes, matching length
		// and len.
		byte[] wBuffer = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".getBytes(); // 写缓冲区，32个字节
		rtn = nt158.NT158WriteFile(keyHandles[0], fileId, startAddr, length, wBuffer); // 写0号文件0~31的值
		if (rtn == 0) {
			System.out.println("写" + fileId + "号文件成功");
		} else {
			System.out.println("写" + fileId + "号文件失败，错误码：" + rtn);
		}

		byte[] rBuffer = new byte[length]; // 读缓冲区，32个字节
		rtn = nt158.NT158ReadFile(keyHandles[0], fileId, startAddr, length, rBuffer); // 读0号文件0~31的值
		if (rtn == 0) {
			System.out.println("读" + fileId + "号文件成功:" + new String(rBuffer));
		} else {
			System.out.println("读" + fileId + "号文件失败，错误码：" + rtn);
		}

		int start = 0, len = 32;
		rtn = nt158.NT158WriteMem(keyHandles[0], start, len, wBuffer); // 写内存区0~31的值
		if (rtn == 0) {
			System.out.println("写内存区成功");
		} else {
			System.out.println("写内存区失败，错误码：" + rtn);
		}

		// rBuffer is reused here, so this read overwrites the file contents read earlier.
		rtn = nt158.NT158ReadMem(keyHandles[0], start, len, rBuffer); // 读内存区0~31的值
		if (rtn == 0) {
			System.out.println("读内存区成功" + new String(rBuffer));
		} else {
			System.out.println("读内存区失败，错误码：" + rtn);
		}

		int buffSize = 32;
		byte[] pBuffer = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF".getBytes();
		// The buffer is transformed in place; decrypting the same array afterwards should restore
		// the original 32 bytes.
		rtn = nt158.NT158TriDesEncrypt(keyHandles[0], buffSize, pBuffer); // 3des加密
		if (rtn == 0) {
			System.out.println("3DES加密成功" + new String(pBuffer));
		} else {
			System.out.println("3DES加密失败，错误码：" + rtn);
		}

		rtn = nt158.NT158TriDesDecrypt(keyHandles[0], buffSize, pBuffer); // 3des解密
		if (rtn == 0) {
			System.out.println("3DES解密成功" + new String(pBuffer));
		} else {
			System.out.println("3DES解密失败，错误码：" + rtn);
		}

		int state = 0x00; // 锁灯状态
		rtn = nt158.NT158Led(keyHandles[0], state); // 指定LED的状态
		if (rtn == 0) {
			System.out.println("设置锁灯状态成功");
		} else {
			System.out.println("设置锁灯状态失败，错误码：" + rtn);
		}
		
		int[] states = new int[1]; // 获取的激活状态缓冲区
		rtn = nt158.NT158GetActiveState(keyHandles[0], states); // 获取指定设备的激活状态
		if (rtn == 0) {
			// The state is placed in states[0] but is never printed.
			System.out.println("获取激活状态成功");
		} else {
			System.out.println("获取激活状态失败，错误码：" + rtn);
		}
		
		// Matches code.length(), which is 20 characters.
		int codeLen = 20; // 激活码长度
		String code = "A47C84EF9260CC0E2F92"; // 激活码
		rtn = nt158.NT158Active(keyHandles[0], codeLen, code); // 激活指定的设备
		if (rtn == 0) {
			System.out.println("激活成功");
		} else {
			System.out.println("激活失败，错误码：" + rtn);
		}
	}
}
