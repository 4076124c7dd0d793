package app.adapter.listeners

import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CheckResult
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import app.click.ClickOnSubscribe
import app.login.store.LoginCallback
import app.login.store.LoginResponseHandler
import app.net.action.MailClaimAction
import app.net.action.MailListAction
import app.net.action.MailListRetryAction
import app.net.handler.MailClaimHandler
import app.net.handler.MailListHandler
import app.net.handler.UserInfoUpdateHandler
import app.network.ApiConfig
import app.network.NetworkClient
import app.prefs.MailStore
import app.util.HexUtils
import com.alvotia.reptilecombat.base.SkApplication
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.IDN
import java.net.InetAddress
import java.net.Socket
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import okio.Buffer
import okio.Okio
import okio.Sink
import okio.Source
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

// Static methods only.
object NetUtils  {
    @JvmStatic
    fun dpToPx(context:Context,dp: Float): Int {
        val density = context.getResources().getDisplayMetrics().density

        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, plus 0.5 gives 26.75, which becomes 26.
        return (dp * density+0.5f).toInt()
    }

    @JvmStatic
    fun getItemView(parent: ViewGroup, @LayoutRes layoutResId: Int): View {
        // attachToRoot is false: the parent only supplies layout params, and the returned view is
        // not yet added to it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false)
    }

    @JvmStatic
    fun formatDuration(durationInSecond: Int): String {
        val minute = durationInSecond / 60
        val second = durationInSecond % 60
        // Minutes and seconds are padded to two digits: 125 s gives "02:05", 600 s "10:00".
        return (if (minute < 10) ("0"+ minute) else minute.toString()) + ":" + (if (second < 10) ("0"+second)  else second)
    }

    @JvmStatic
    fun getFilePathFromUri(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var path: String? = null
        val column = "_data"
        val projection = arrayOf(column)
        var cursor: Cursor? = null
        try {
            // Returns null when the provider has no row, no "_data" column, or the query throws.
            // Any Throwable is swallowed, and the cursor is closed on every path.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null )
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                path = cursor.getString(column_index)
            }
        } catch (e: Throwable) {
            path = null
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        return path
    }

    @JvmStatic
    fun claimMail(mailType: Int, mailId: Long, mailTime: Long, listener: MailClaimHandler.CompletionListener) {
        val map = HashMap<String, String > ()
        map.put("mail_type", mailType.toString())
        map.put("mail_id", java.lang.Long.toString(mailId))
        //做异步调用
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(MailClaimAction(map, mailType, mailTime, listener))
    }

    @JvmStatic
    fun logLongMessage(severity: Int, message: String, exception: Throwable?) {
        // Only Log.WARN is kept; any other severity logs at Log.DEBUG.
        val logSeverity = if (severity == Log.WARN) Log.WARN else Log.DEBUG
        var s = message
        if (exception != null) {
            s = message + "\n" + Log.getStackTraceString(exception)
        }
        var nl: Int
        var i = 0
        val end = s.length
        // The text is split at newlines, then each line into pieces of at most 4000 chars to stay
        // under the logcat entry limit. A 9000-char line logs as 4000, 4000 and 1000.
        while (i < end) {
            nl = s.indexOf('\n', i)
            if (nl == -1) {
                nl = end
            }
            do {
                val newEnd = Math.min(nl, i + 4000)
                Log.println(logSeverity, "OkHttp", s.substring(i, newEnd))
                i = newEnd
            } while (i < nl)
            // Steps over the '\n' itself. An empty line between two newlines still logs once, as
            // an empty string.
            i++
        }
    }

    @JvmStatic
    fun requestMailList(listener: MailListHandler.MailListListener) {
        if (MailStore.hasMails()) {
            val mailTime = HashMap < String, String > ()
                mailTime.put("public_mail_time",java.lang.Long.toString( MailStore.getLastPublicMailTime() )+ "")
        //做异步调用
    Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(MailListAction(mailTime, listener))
} else {
    val mailTime = HashMap < String, String > ()
                mailTime.put("public_mail_time", java.lang.Long.toString(MailStore.getPublicMailReadTime()));
    //做异步调用
    Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(MailListRetryAction(mailTime, listener))
}
}

    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = SkApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)
        val info = (cm as ConnectivityManager).getActiveNetworkInfo()
        // A null NetworkInfo means there is no active network, which counts as unavailable.
        return if (null != info) info.isAvailable() else false
    }
//用户本地缓存  开始
//读取用户本地缓存

    @JvmStatic
    fun readUserFile(fileName: String): String? {
        return try {
            // The path is filesDir/user0/fileName; the user segment is always 0, so every caller
            // shares one directory.
            val file = File(SkApplication.instance.getFilesDir() .toString() + "/user" + 0 + "/" + fileName)
            file.toString()
            if (!file.exists()) {
                return null
            }
            val reader = BufferedReader(FileReader(file))
            var line: String? = ""
            val result = StringBuffer()
            reader.use {
                while (true) {
                    // readLine drops line terminators and none are added back, so a multi-line
                    // file comes back joined as one line.
                    if (reader.readLine().also({ line = it }) == null) break
                    result.append(line)
                }
            }
            result.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

//将用户本地缓存写入
    @JvmStatic
    fun writeUserFile(fileName: String, content: String) {
        try {
            val file = File(SkApplication.instance.getFilesDir().toString() + "/user" + 0 + "/" + fileName)
            file.toString()
            // mkdirs creates user0 on first write. Its result is ignored; if it fails,
            // FileOutputStream throws and the catch below logs it.
            file.getParentFile().mkdirs()
            // false truncates, so content replaces the whole file.
            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file,false)))
            writer.use {
                writer.write(content)
//将流中的内容刷新，并且关闭。
                writer.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
//用户本地缓存  结束

    @JvmStatic
    fun toCanonicalHost(hostname: String): String? {
        // If the input contains a :, it’s an IPv6 address.
        if (hostname.contains(":")) {
            // If the input is encased in square braces "[...]", drop 'em.
            var inetAddress = (if (hostname.startsWith("[") && hostname.endsWith("]"))
                    parseIpv6Address(hostname, 1, hostname.length - 1)
            else
                parseIpv6Address(hostname, 0, hostname.length))
                    ?: return null
            var address = (inetAddress).getAddress()
            if (address.size == 16) {
                // The longest run of zeros and a pointer to its start.
                var compress = -1
                var longest = 0

                // Find the longest run of 0s in the address.
                var i = 0
                while (i < address.size) {
                    var currentStart = i
                    // i stays even, so while i < 16 the read of address[i + 1] is at most index
                    // 15.
                    while (i < 16 && address[i] == 0.toByte() && address[i + 1] == 0.toByte()) {
                        i += 2
                    }
                    val currentLength = i - currentStart
                    // Only runs of two or more zero groups are compressed, and on a tie the first
                    // run wins. 1:0:0:2:0:0:0:3 compresses bytes 8..13 and gives "1:0:0:2::3".
                    if (currentLength > longest && currentLength >= 4) {
                        compress = currentStart
                        longest = currentLength
                    }
                    // Steps past the nonzero group that ended the run.
                    i += 2
                }
                // Emit each 2-byte group in hex, separated by ':'. Elide the longest run of 0s.
                val out = Buffer()
                i = 0
                while(i < address.size) {
                    if (i == compress) {
                        // 58 is ':'.
                        out.writeByte(58)
                        i += longest
                        // A run that reaches the end needs a second ':' ("1::"). A leading run
                        // gets its second ':' from the separator written below ("::1").
                        if (i == 16) {
                            out.writeByte(58)
                        }
                        continue
                    }
                    if (i > 0) {
                        out.writeByte(58)
                    }
                    val group = (HexUtils.maskByte(address[i], 255) shl 8) or (0xff and address[i + 1].toInt())
                    out.writeHexadecimalUnsignedLong(group.toLong())
                    i += 2
                }
                return out.readUtf8()
            }
            if (address.size != 4) {
                throw AssertionError("Invalid IPv6 address: '" + hostname + "'")
            }
            return inetAddress.getHostAddress()
        }

        var result: String? = null
        try {
            result = IDN.toASCII(hostname).toLowerCase(Locale.US)
        } catch (e: IllegalArgumentException) {
            return null
        }
        if (result!!.isEmpty()) return null
        // Confirm that the IDN ToASCII result doesn't contain any illegal characters.
        if (containsInvalidHostnameAsciiCodes(result)) {
            return null
        }
        // TODO: implement all label rules.
        return result
    }

    @JvmStatic
    fun parseIpv6Address(input: String, pos: Int, limit: Int): InetAddress? {
        val address = ByteArray(16)
        var b = 0
        var compress = -1
        var groupOffset = -1

        var i = pos

        while (i < limit) {
            if (b == address.size) return null // Too many groups.

            // Read a delimiter.
            if (i + 2 <= limit && input.regionMatches(i, "::", 0, 2)) {
                // Compression "::" delimiter, which is anywhere in the input, including its prefix.
                if (compress != -1) return null // Multiple "::" delimiters.
                i += 2
                // "::" stands for at least one zero group, so two bytes are reserved before
                // compress marks where the zeros go.
                b += 2
                compress = b
                if (i == limit) break
            } else if (b != 0) {
                // Group separator ":" delimiter.
                if (input.regionMatches(i, ":", 0, 1)) {
                    i++
                } else if (input.regionMatches(i, ".", 0, 1)) {
                    // If we parsed 6 bytes and encountered an IPv4 address, return now.
                    if (!decodeIpv4Suffix(input, groupOffset, limit, address, b - 2)) return null
                    b += 2 // We've consumed two bytes, not just one.
                    break
                } else {
                    return null // Wrong delimiter.
                }
            }

            // Read a group, one to four hex digits.
            var groupValue = 0
            groupOffset = i
            while (i < limit) {
                val hexDigit = HexUtils.hexDigit(input[i])
                if (hexDigit == -1) break
                groupValue = (groupValue shl 4) + hexDigit
                i++
            }
            val groupLength = i - groupOffset
            if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.

            // We've successfully read a group. Assign its value to our byte array.
            address[b++] = (groupValue ushr 8 and 0xff).toByte()
            address[b++] = (groupValue and 0xff).toByte()
        }

        // All done. If compression happened, we need to move bytes to the right place in the
        // address. Here's a sample:
        //
        //      input: "1111:2222:3333::7777:8888"
        //     before: { 11, 11, 22, 22, 33, 33, 00, 00, 77, 77, 88, 88, 00, 00, 00, 00 }
        //   compress: 8
        //          b: 12
        //      after: { 11, 11, 22, 22, 33, 33, 00, 00, 00, 00, 00, 00, 77, 77, 88, 88 }
        //
        if (b !== address.size) {
            if (compress == -1) return null // Address didn't have compression or enough groups.
            System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
            Arrays.fill(address, compress, compress + (address.size - b), 0.toByte())
        }

        return InetAddress.getByAddress(address)
    }

    /**
     * Writes four decimal octets into address from addressOffset. Returns false for more or fewer
     * than four, an empty octet, a leading zero such as "01", or a value over 255.
     */
    private fun decodeIpv4Suffix(
        input: String, pos: Int, limit: Int, address: ByteArray, addressOffset: Int): Boolean {
        var b = addressOffset
        var i = pos

        while (i < limit) {
            if (b == address.size) return false // Too many groups.

            if (b != addressOffset) {
                if (input[i] != '.') return false // Wrong delimiter.
                i++
            }

            // Read 1 or more decimal digits for a value in 0..255.
            var octet = 0
            var octetInputStart = i
            while (i < limit) {
                val c = input[i]
                if (c < '0' || c > '9') {
                    break
                }
                // octet is 0 after a digit only if that digit was '0', so "0" alone passes but
                // "01" fails.
                if (octet == 0 && octetInputStart != i) return false // Leading '0' characters are not allowed.
                octet = octet * 10 + (c - '0')
                if (octet > 255) return false // Value is larger than a byte.
                i++
            }
            val octetInputLength = i - octetInputStart
            if (octetInputLength == 0) return false // No digits.

            // We've successfully read an octet. Assign its value to our byte array.
            address[b++] = octet.toByte()
        }

        return b == addressOffset + 4
    }

    private fun containsInvalidHostnameAsciiCodes(hostnameAscii: String): Boolean {
        var i = 0
        while (i < hostnameAscii.length) {
            val c = hostnameAscii[i]
            // The WHATWG Host parsing rules accepts some character codes which are invalid by
            // definition for OkHttp's host header checks (and the WHATWG Host syntax definition). Here
            // we rule out characters that would cause problems in host headers.
            if (c <= '\u001f' || c >= '\u007f') {
                return true
            }
            // Check for the characters mentioned in the WHATWG Host parsing spec:
            // U+0000, U+0009, U+000A, U+000D, U+0020, "#", "%", "/", ":", "?", "@", "[", "\", and "]"
            // (excluding the characters covered to the checks above).
            if (" #%/:?@[\\]".indexOf(c) != -1) {
                return true
            }
            i++
        }
        return false
    }

    @JvmStatic
    @CheckResult
    @NonNull
    fun clicks(view: View?): Observable<Void> {
        if (view == null) {
            // A null view fails here, at the call, rather than later when the Observable is
            // subscribed.
            throw NullPointerException("view == null")
        }
        return Observable.create(ClickOnSubscribe(view))
    }

    @JvmStatic
    @Throws(IOException::class)
    fun source(socket: Socket): Source {
        return Okio.source(socket)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun sink(socket: Socket): Sink {
        return Okio.sink(socket)
    }

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // OR-ing the two values gives a negative result if either one is negative. Comparing size
        // - offset instead of adding offset + byteCount avoids overflow. For example, size=10,
        // offset=8, byteCount=3 throws.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount)
        }
    }

    @JvmStatic
    fun login(callback: LoginCallback?) {
        NetworkClient.post(ApiConfig.LOGIN, HashMap<String, String>(), LoginResponseHandler(callback))
    }

    @JvmStatic
    fun updateUserInfo(params: HashMap<String, String>, listener: UserInfoUpdateHandler.UserInfoUpdateCallback) {
        NetworkClient.post(ApiConfig.UPDATE_USER_INFO, params, UserInfoUpdateHandler(listener))
    }

    // True for the AssertionError Android throws when getsockname fails on a socket.
    @JvmStatic
    fun isAndroidGetsocknameError(error: AssertionError): Boolean {
        return error.cause != null && error.message?.contains("getsockname failed") == true
    }

    @JvmStatic
    fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
        // Ranges are not checked first; if either one runs past its array, indexing throws
        // ArrayIndexOutOfBoundsException.
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun relogin(callback: LoginCallback?) {
        NetworkClient.post(ApiConfig.RELOGIN, HashMap<String, String>(), LoginResponseHandler(callback))
    }

    @JvmStatic
    fun arraycopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
        System.arraycopy(src, srcPos, dest, destPos, length)
    }

}
