/*
 * Stand-in for the NT158 USB dongle and its vendor library (libNT158.so), for Linux runs and
 * tests of NT158Lib / NT158JavaDemo only. It exports the 14 functions of NT158Lib.CLibrary and
 * emulates one device whose state lives in the folder named by the environment variable
 * NT158_HOME, provisioned by the run or test that uses it:
 *   appid          the application id that NT158Find matches
 *   uid            the 32-byte hardware id
 *   pin            the four user PIN ints, in hex ("987F6BCD E193C5B2 D507CC28 4B125AF6")
 *   key            the 24-byte 3DES key, 48 hex digits
 *   file0..fileN   the data files; each file's size is its bound
 *   mem            the memory area; its size is its bound
 *   led            written by NT158Led
 * Writes persist in those files. Activation is a licence function: the device reports
 * "not active" and NT158Active always refuses.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <openssl/evp.h>

/* The stand-in's own error codes; the Java side only prints them. */
enum { OK, E_NOT_FOUND, E_HANDLE, E_LOGIN, E_PIN, E_PARAM, E_REFUSED, E_IO };

static int found;	/* NT158Find has found the device; its handle is 1 */
static int logged_in;

static const char *path(const char *name)
{
	static char p[4096];
	const char *home = getenv("NT158_HOME");
	snprintf(p, sizeof p, "%s/%s", home ? home : "", name);
	return p;
}

static int check_handle(int h)
{
	return found && h == 1 ? OK : E_HANDLE;
}

static int check_login(int h)
{
	int rc = check_handle(h);
	return rc ? rc : logged_in ? OK : E_LOGIN;
}

/* Reads or writes len bytes at start of the state file name, within the file's size. */
static int io(const char *name, int start, int len, unsigned char *buf, int write)
{
	struct stat st;
	FILE *f;
	int n;
	if (stat(path(name), &st) != 0 || start < 0 || len < 0 || start + len > st.st_size)
		return E_PARAM;
	if (!(f = fopen(path(name), write ? "r+b" : "rb")))
		return E_IO;
	fseek(f, start, SEEK_SET);
	n = write ? fwrite(buf, 1, len, f) : fread(buf, 1, len, f);
	return fclose(f) == 0 && n == len ? OK : E_IO;
}

int NT158Find(const char *appID, int *keyHandles, int *keyNumber)
{
	char id[256];
	FILE *f = getenv("NT158_HOME") ? fopen(path("appid"), "r") : NULL;
	found = f && fscanf(f, "%255s", id) == 1 && strcmp(id, appID) == 0;
	logged_in = 0;
	if (f)
		fclose(f);
	*keyNumber = found;
	if (!found)
		return E_NOT_FOUND;
	keyHandles[0] = 1;
	return OK;
}

int NT158Login(int keyHandle, int uPin1, int uPin2, int uPin3, int uPin4)
{
	unsigned int pin[4];
	FILE *f;
	int rc = check_handle(keyHandle), n;
	if (rc)
		return rc;
	if (!(f = fopen(path("pin"), "r")))
		return E_IO;
	n = fscanf(f, "%x %x %x %x", &pin[0], &pin[1], &pin[2], &pin[3]);
	fclose(f);
	logged_in = n == 4 && pin[0] == (unsigned int) uPin1 && pin[1] == (unsigned int) uPin2
		&& pin[2] == (unsigned int) uPin3 && pin[3] == (unsigned int) uPin4;
	return logged_in ? OK : E_PIN;
}

int NT158Logout(int keyHandle)
{
	int rc = check_handle(keyHandle);
	if (!rc)
		logged_in = 0;
	return rc;
}

int NT158CheckExist(int keyHandle)
{
	struct stat st;
	int rc = check_handle(keyHandle);
	return rc ? rc : stat(path("appid"), &st) == 0 ? OK : E_NOT_FOUND;
}

int NT158GetUid(int keyHandle, unsigned char *UID)
{
	int rc = check_handle(keyHandle);
	return rc ? rc : io("uid", 0, 32, UID, 0);
}

int NT158ReadFile(int keyHandle, int fileId, int startAddr, int length, unsigned char *pBuffer)
{
	char name[32];
	int rc = check_login(keyHandle);
	snprintf(name, sizeof name, "file%d", fileId);
	return rc ? rc : io(name, startAddr, length, pBuffer, 0);
}

int NT158WriteFile(int keyHandle, int fileId, int startAddr, int length, unsigned char *pBuffer)
{
	char name[32];
	int rc = check_login(keyHandle);
	snprintf(name, sizeof name, "file%d", fileId);
	return rc ? rc : io(name, startAddr, length, pBuffer, 1);
}

int NT158ReadMem(int keyHandle, int start, int length, unsigned char *pBuffer)
{
	int rc = check_login(keyHandle);
	return rc ? rc : io("mem", start, length, pBuffer, 0);
}

int NT158WriteMem(int keyHandle, int start, int length, unsigned char *pBuffer)
{
	int rc = check_login(keyHandle);
	return rc ? rc : io("mem", start, length, pBuffer, 1);
}

/* 3DES (EDE3, ECB) in place with the device key; size 8..64 and a multiple of 8. */
static int tri_des(int keyHandle, int buffSize, unsigned char *pBuffer, int encrypt)
{
	unsigned char key[24];
	EVP_CIPHER_CTX *ctx;
	FILE *f;
	int rc = check_login(keyHandle), n = 0, i, ok;
	if (rc)
		return rc;
	if (buffSize < 8 || buffSize > 64 || buffSize % 8 != 0)
		return E_PARAM;
	if (!(f = fopen(path("key"), "r")))
		return E_IO;
	for (i = 0; i < 24 && fscanf(f, "%2hhx", &key[i]) == 1; i++)
		;
	fclose(f);
	if (i != 24 || !(ctx = EVP_CIPHER_CTX_new()))
		return E_IO;
	ok = EVP_CipherInit_ex(ctx, EVP_des_ede3_ecb(), NULL, key, NULL, encrypt)
		&& EVP_CIPHER_CTX_set_padding(ctx, 0)
		&& EVP_CipherUpdate(ctx, pBuffer, &n, pBuffer, buffSize) && n == buffSize;
	EVP_CIPHER_CTX_free(ctx);
	return ok ? OK : E_IO;
}

int NT158TriDesEncrypt(int keyHandle, int buffSize, unsigned char *pBuffer)
{
	return tri_des(keyHandle, buffSize, pBuffer, 1);
}

int NT158TriDesDecrypt(int keyHandle, int buffSize, unsigned char *pBuffer)
{
	return tri_des(keyHandle, buffSize, pBuffer, 0);
}

int NT158Led(int keyHandle, int state)
{
	FILE *f;
	int rc = check_handle(keyHandle);
	if (rc)
		return rc;
	if (state < 0 || state > 3)
		return E_PARAM;
	if (!(f = fopen(path("led"), "w")))
		return E_IO;
	fprintf(f, "%d\n", state);
	return fclose(f) == 0 ? OK : E_IO;
}

int NT158GetActiveState(int keyHandle, int *state)
{
	int rc = check_handle(keyHandle);
	if (!rc)
		state[0] = 0;
	return rc;
}

int NT158Active(int keyHandle, int codeLen, const char *code)
{
	int rc = check_handle(keyHandle);
	return rc ? rc : E_REFUSED;
}
