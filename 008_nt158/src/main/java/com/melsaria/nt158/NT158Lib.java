/*
 * Wraps a native library for a hardware key device through JNA, after copying the library binary
 * for the current OS and CPU out of the classpath into a temporary directory. getInstance builds
 * the single instance, whose constructor runs GetLib to pick, extract and record the library path
 * in libAddress. CLibrary reads libAddress only when its INSTANCE field is first touched, which
 * happens on the first wrapper call, so GetLib must run before any wrapper method. Each public
 * method passes its arguments straight to the native function of the same name and returns its int
 * result unchanged.
 */
package com.melsaria.nt158;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class NT158Lib {

    /**
     * Created lazily by getInstance; the wrapper methods are instance methods, so callers cannot
     * reach the native calls without going through it.
     */
    private static NT158Lib instance = null;

    /**
     * Absolute path of the extracted library file, set by GetLib; CLibrary's loader reads it once,
     * when the interface is first initialized.
     */
    private static String libAddress = null;

    /**
     * If extraction fails, the exception is only printed and the constructor still returns
     * normally.
     */
    private NT158Lib(){
        try {
            GetLib();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * JNA maps each method below to the exported native function with the same name, so names and
     * parameter order must match the library's exports.
     */
    private interface CLibrary extends Library {
        /**
         * Evaluated during interface initialization, which happens on the first CLibrary.INSTANCE
         * access rather than at class load, so it sees the libAddress that GetLib has already set.
         */
        CLibrary INSTANCE = Native.loadLibrary(libAddress, CLibrary.class);

		/**
		 * For a Java primitive array, JNA passes a pointer to native memory and copies the
		 * contents back after the call; keyHandles and keyNumber act as output parameters that the
		 * caller must allocate.
		 */
		int NT158Find(String appID,int [] keyHandles,int[] keyNumber);
		int NT158Login(int keyHandle,int uPin1,int uPin2,int uPin3,int uPin4);
		int NT158Logout(int keyHandle);
		int NT158CheckExist(int keyHandle);
		int NT158GetUid(int keyHandle,byte[] UID);
		int NT158ReadFile(int keyHandle,int fileId,int startAddr,int length,byte[] pBuffer);
		int NT158WriteFile(int keyHandle,int fileId,int startAddr,int length,byte[] pBuffer);
		int NT158ReadMem(int keyHandle,int start,int length,byte[] pBuffer);
		int NT158WriteMem(int keyHandle,int start,int length,byte[] pBuffer);
		int NT158TriDesEncrypt(int keyHandle,int buffSize,byte[] pBuffer);
		int NT158TriDesDecrypt(int keyHandle,int buffSize,byte[] pBuffer);
		int NT158Led(int keyHandle,int state);
		int NT158GetActiveState(int keyHandle,int[] state);
		int NT158Active(int keyHandle,int codeLen,String code);
    }

     /*-----------封装dll方法----------------*/
    /**
     * 查找密钥
     * @param appID                 APPID
     * @param keyHandles            密钥描述符数组
     * @param keyNumber             返回找到的密钥数
     */
    public int NT158Find(String appID,int [] keyHandles,int[] keyNumber){
		return CLibrary.INSTANCE.NT158Find(appID,keyHandles,keyNumber);
	}

    /**
     * 验证PIN码
     * @param keyHandle             打开设备返回的密钥描述符
     * @param uPin1                 用户PIN1
     * @param uPin2                 用户PIN2
     * @param uPin3                 用户PIN3
     * @param uPin4                 用户PIN4
     */
    public int NT158Login(int keyHandle,int uPin1,int uPin2,int uPin3,int uPin4){
		return CLibrary.INSTANCE.NT158Login(keyHandle,uPin1,uPin2,uPin3,uPin4);
	}

    /**
     * 屏蔽指定设备的所有权限
     * @param keyHandle             打开设备返回的密钥描述符
     */
    public int NT158Logout(int keyHandle){
		return CLibrary.INSTANCE.NT158Logout(keyHandle);
	}

    /**
     * 验证设备是否存在
     * @param keyHandle             打开设备返回的密钥描述符
     */
    public int NT158CheckExist(int keyHandle){
		return CLibrary.INSTANCE.NT158CheckExist(keyHandle);
	}

    /**
     * 读取指定密钥UID
     * @param keyHandle             密钥描述符
     * @param UID                   密钥的UID
     */
    public int NT158GetUid(int keyHandle,byte[] UID){
		return CLibrary.INSTANCE.NT158GetUid(keyHandle,UID);
	}

    /**
     * 从文件区中读取数据
     * @param keyHandle             打开设备返回的密钥描述符
     * @param fileId                读写文件区ID
     * @param startAddr             读取位置起始字节地址
     * @param length                要读取的字节数
     * @param pBuffer               返回读取的字符串数据
     */
    public int NT158ReadFile(int keyHandle,int fileId,int startAddr,int length,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158ReadFile(keyHandle,fileId,startAddr,length,pBuffer);
	}

    /**
     * 向文件区写入数据
     * @param keyHandle             打开设备返回的密钥描述符
     * @param fileId                读写文件区ID
     * @param startAddr             写入位置起始字节地址
     * @param length                写入字节数
     * @param pBuffer               写入数据缓冲区
     */
    public int NT158WriteFile(int keyHandle,int fileId,int startAddr,int length,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158WriteFile(keyHandle,fileId,startAddr,length,pBuffer);
	}

    /**
     * 从指定的EEPROM存储区中读数据
     * @param keyHandle             打开设备返回的密钥描述符
     * @param start                 起始地址(0x00-0x0F)
     * @param length                长度:0x00-0x0F
     * @param pBuffer               返回整个EEPROM区数据
     */
    public int NT158ReadMem(int keyHandle,int start,int length,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158ReadMem(keyHandle,start,length,pBuffer);
	}

    /**
     * 向指定EEPROM存储区中写数据
     * @param keyHandle             打开设备返回的密钥描述符
     * @param start                 起始地址(0x00-0x0F)
     * @param length                长度:0x00-0x0F
     * @param pBuffer               写入数据缓冲区
     */
    public int NT158WriteMem(int keyHandle,int start,int length,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158WriteMem(keyHandle,start,length,pBuffer);
	}

    /**
     * 3des加密
     * @param keyHandle             打开设备返回的密钥描述符
     * @param buffSize              要加密数据的长度，范围：8到64字节，并且是8的倍数。
     * @param pBuffer               传入明文数据，返回密文数据，pBuffer传入数据长度=buffsize.
     */
    public int NT158TriDesEncrypt(int keyHandle,int buffSize,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158TriDesEncrypt(keyHandle,buffSize,pBuffer);
	}

    /**
     * 3des解密
     * @param keyHandle             打开设备返回的密钥描述符
     * @param buffSize              要解密数据的长度，范围：8到64字节，并且是8的倍数。
     * @param pBuffer               传入密文数据，返回明文数据，pBuffer传入数据长度=buffsize.
     */
    public int NT158TriDesDecrypt(int keyHandle,int buffSize,byte[] pBuffer){
		return CLibrary.INSTANCE.NT158TriDesDecrypt(keyHandle,buffSize,pBuffer);
	}

    /**
     * 对密钥中的LED灯进行操作
     * @param keyHandle             密钥描述符
     * @param state                 需要设置的设备状态,(0-3);第一位表示LED11（黄色LED灯）：0关灯，1开灯；
     *                              第二位表示LED12（绿色LED灯）：0=关灯，1=开灯。
     */
    public int NT158Led(int keyHandle,int state){
		return CLibrary.INSTANCE.NT158Led(keyHandle,state);
	}

    /**
     * 读取密钥的激活状态
     * @param keyHandle             密钥描述符
     * @param state                 返回密钥的激活状态.第一位激活：0=没激活，1=已激活.变为1表示已经激活,不可再进行激活操作.
     */
    public int NT158GetActiveState(int keyHandle,int[] state){
		return CLibrary.INSTANCE.NT158GetActiveState(keyHandle,state);
	}

    /**
     * 激活密钥
     * @param keyHandle             密钥描述符
     * @param codeLen               激活码长度
     * @param code                  激活码
     */
    public int NT158Active(int keyHandle,int codeLen,String code){
		return CLibrary.INSTANCE.NT158Active(keyHandle,codeLen,code);
	}

    /**
     * Synchronized so that concurrent first calls cannot each run GetLib and extract separate
     * copies into separate temporary directories.
     */
    public static synchronized NT158Lib getInstance() {
        if(instance == null) {
            instance = new NT158Lib();
        }

        return instance;
    }

    /**
     * 将与当前系统匹配的本地库从资源中解压到临时目录，并记录其路径
     */
	private synchronized static void GetLib() throws IOException {

        String systemType = System.getProperty("os.name");
        String cpu = System.getProperty("sun.arch.data.model");
        // Every call makes a fresh directory, so the library is extracted once per instance
        // creation.
        File nativeTempDir = Files.createTempDirectory("NT158").toFile();
        // deleteOnExit deletes in reverse order of registration, so the file registered later is
        // removed first and the directory is empty when its turn comes.
        nativeTempDir.deleteOnExit();
			
        String libname = null;
        String libOS = null;
        // Any os.name containing "win" in any case selects the Windows binaries; every other OS
        // name falls through to the Linux .so.
        if (systemType.toLowerCase().indexOf("win") != -1) {
            // Only an exact "32" selects the 32-bit DLL; "64", or a missing property (null),
            // selects the x64 build.
            if ("32".equals(cpu)) {
                libname = "NT158.dll";
                libOS =  "/com/melsaria/nt158/lib/win32/";
            } else {
                libname = "NT158.X64.dll";
                libOS =  "/com/melsaria/nt158/lib/x64/";
            }
            libAddress = new File(nativeTempDir, libname).getAbsolutePath();
        } else {
            libname = "libNT158.so";
            libOS =  "/com/melsaria/nt158/lib/linux/";
            libAddress = new File(nativeTempDir, libname).getAbsolutePath();
        }

        InputStream in = null;
        BufferedInputStream reader = null;
        FileOutputStream writer = null;

        File extractedLibFile = new File(libAddress);
        extractedLibFile.deleteOnExit();
        // The absolute classpath path is tried first; the bare name is then resolved relative to
        // this class's package.
        try {
            in = NT158Lib.class.getResourceAsStream(libOS+libname);
            if(in ==  null)
                in = NT158Lib.class.getResourceAsStream(libname);
            // If neither lookup finds the resource, in stays null and BufferedInputStream's first
            // read throws IOException, which the catch below handles.
            reader = new BufferedInputStream(in);
            writer = new FileOutputStream(extractedLibFile);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; a 3000-byte library is copied
            // in chunks of 1024, 1024 and 952.
            while ((len = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, len);
                buffer = new byte[1024];
            }
        } catch (IOException  e) {
            // The writer is closed before deletion so that the partly written file can be removed,
            // and the original exception is rethrown to the constructor.
            if(writer != null)
                writer.close();
            extractedLibFile.delete();
            throw e;
        } finally {
            // Runs on both success and failure, so the resource stream is closed even after a
            // successful copy.
            if(in != null)
                in.close();
            if(writer != null)
                writer.close();
        }
    }


}
