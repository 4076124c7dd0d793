/*
 * Computes a URL-safe, unwrapped Base64 digest string for a file by hashing it with SHA-1 in 4 MB
 * blocks. A one-block file yields one prefix byte followed by that block's digest. A larger file
 * yields a different prefix byte followed by the SHA-1 of the concatenated block digests. An empty
 * file returns a fixed string. UpdateManager compares this value with the hash in its update info
 * to accept a download.
 */
package app.update;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {


    /**
     * 计算文件的hash值
     *
     * @param file 文件
     * @return 校验值
     * @throws IOException
     */
    public static String computeFileHash(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            MessageDigest md = null;
            long fileSize = file.length();
            if (fileSize != 0) {
                // A 64 KB read buffer; each block is consumed in chunks of at most this size.
                int buffer = 65536;
                int blockSize = 4 * 1024 * 1024;
                byte[] data = new byte[buffer];
                int len = 0;
                // Rounds up. Example: a 10 MB file gives (10485760 + 4194303) / 4194304 = 3
                // blocks.
                int nBlock = (int) (fileSize + blockSize - 1) / blockSize;
                byte[][] aBlockHash = new byte[nBlock][];
                for (int i = 0; i < nBlock; i++) {
                    // Bytes left from the start of block i, capped at one block. In the 10 MB
                    // example the last block holds 2 MB.
                    long remaining = fileSize - i * 1L * blockSize;
                    if (remaining > blockSize)
                        remaining = blockSize;
                    int nSingle, nBlocLen = (int) remaining;
                    try {
                        // A fresh digest for each block keeps the block hashes independent.
                        md = MessageDigest.getInstance("sha-1");
                        nSingle = 0;
                        while (nSingle != nBlocLen) {
                            // Takes the smaller of the buffer and what remains of the block, so
                            // the final chunk of a block may be short.
                            len = buffer > (nBlocLen - nSingle) ? (nBlocLen - nSingle) : buffer;
                            // readFully fills all len bytes, or throws at end of file.
                            in.readFully(data, 0, len);
                            md.update(data, 0, len);
                            nSingle += len;
                        }
                        // Each SHA-1 block digest is 20 bytes.
                        aBlockHash[i] = md.digest();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                // One block gives a 21-byte output: the prefix byte, then the block digest.
                if (nBlock == 1) {
                    byte[] r = new byte[aBlockHash[0].length + 1];
                    r[0] = (byte) 0x16;
                    System.arraycopy(aBlockHash[0], 0, r, 1, aBlockHash[0].length);
                    String blockHash = Base64.encodeToString(r, Base64.URL_SAFE | Base64.NO_WRAP);
                    return blockHash;
                }
                try {
                    md = MessageDigest.getInstance("sha-1");
                    for (int i = 0; i < nBlock; i++) {
                        // Block digests are fed in file order, so the combined hash depends on
                        // their order.
                        md.update(aBlockHash[i]);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    return null;
                }
                byte[] digest = md.digest();
                byte[] r = new byte[aBlockHash[0].length + 1];
                r[0] = (byte) 0x96;
                // The copy length comes from the first block digest, which has the same 20-byte
                // size as the combined digest.
                System.arraycopy(digest, 0, r, 1, aBlockHash[0].length);
                String blockHash = Base64.encodeToString(r, Base64.URL_SAFE | Base64.NO_WRAP);
                return blockHash;
            } else {
                // A zero-length file skips hashing and always returns this constant.
                return "Fto5o-5ea0sNMlW_75VgGJCv2AcJ";
            }
        }
    }
}
