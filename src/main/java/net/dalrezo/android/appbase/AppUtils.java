package net.dalrezo.android.appbase;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.CRC32;

///
/// ユーティリティクラス
///
public class AppUtils {
	///
	/// 乱数
	///
	private static Random random = new Random();

	///
	/// ビットマップデコードオプション
	///
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	///
	/// デコード時のスケーリングを無効にします。
	///
	static {
		try {
			// Resources are decoded at their stored pixel size, with no density scaling, for every
			// caller of getDecodeOptions.
			decodeOptions.inScaled = false;
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	///
	/// ビットマップデコードオプションを取得します。
	/// 共通のインスタンスを返します。
	///
	/// @return ビットマップデコードオプション
	///
	public static BitmapFactory.Options getDecodeOptions() {
		// The same Options object goes to every caller, so changing a field here changes decoding
		// everywhere.
		return decodeOptions;
	}

	///
	/// 指定範囲にクリップします。
	///
	/// @param target クリップ対象
	/// @param min クリップ最小値
	/// @param max クリップ最大値
	///
	/// @return クリップ後の値
	///
	public static int clamp(int target ,int min ,int max){
		if( target < min ) {
			target = min;
		}
		else if( target > max ) {
			target = max;
		}
		return target;
	}

	///
	/// 指定範囲にクリップします。
	///
	/// @param target クリップ対象
	/// @param min クリップ最小値
	/// @param max クリップ最大値
	///
	/// @return クリップ後の値
	///
	public static float clamp(float target ,float min ,float max){
		// A NaN target fails both comparisons and is returned as NaN.
		if( target < min ) {
			target = min;
		}
		else if( target > max ) {
			target = max;
		}
		return target;
	}

	///
	/// URL文字列をエンコードします。
	///
	/// @param str エンコードするURL文字列
	///
	/// @return エンコード後のURL文字列
	///
	public static String urlEncode(String str) {
		try {
			// This is form encoding, so a space becomes '+'. The catch falls back to the platform
			// default charset.
			return URLEncoder.encode(str, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			return URLEncoder.encode(str);
		}
	}

	///
	/// 文字列のCRC32を取得します。
	///
	/// @param in 文字列
	///
	/// @return CRC32
	///
	public static long crc32(String in) {
		CRC32 crc = new CRC32();
		try {
			// The checksum covers the UTF-8 bytes, so the same text gives the same value on every
			// device.
			crc.update(in.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0xFFFFFFFF;
		}
		return crc.getValue();
	}

	///
	/// バイト配列のCRC32を取得します。
	///
	/// @param in データ
	///
	/// @return CRC32
	///
	public static long crc32(byte[] in) {
		CRC32 crc = new CRC32();
		crc.update(in);
		// getValue holds the unsigned 32-bit checksum, from 0 to 4294967295, in a long.
		return crc.getValue();
	}

	///
	/// クリック処理を追加します。
	///
	/// @param id 処理を追加するViewのID
	///
	/// @param result アクティビティ終了時の戻り値
	///
	public static void bindClickListener(Activity activity ,int id, int result) {
		View button = activity.findViewById(id);
		// An id with no matching view is ignored and no listener is bound.
		if(button != null) {
			bindClickListener(activity, button, result);
		}
	}

	///
	/// クリック処理を追加します。
	///
	/// @param view 処理を追加するView
	///
	/// @param result アクティビティ終了時の戻り値
	///
	public static void bindClickListener(Activity activity ,View view, int result) {
		view.setOnClickListener(new FinishClickListener(activity, result));
	}

	///
	/// ストリームを読み込みバイト配列にします。
	///
	/// ストリームの読み取りは最後まで完了した時点で終了します。
	/// 読み取りを完了したストリームは自動的に close します。
	///
	/// @param in 読み込むストリーム
	///
	/// @return 読み取ったデータ
	///
	/// @throws IOException 入出力エラー
	///
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out =  new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for(;;) {
			// Reads until read returns -1. The stream is closed only after that end is reached.
			int len = in.read(buffer);
			if(len < 0) {
				break;
			}
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	///
	/// バイト配列を16進数表記の文字列に変換します。
	///
	/// @param data バイト配列
	///
	/// @return 16進数表記の文字列
	///
	public static String toHex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		final String chars = "0123456789abcdef";
		for(byte value : data) {
			// The & 15 keeps only the nibble, which drops the sign extension of a negative byte:
			// byte -1 gives "ff" and 10 gives "0a".
			builder.append(chars.charAt((value >> 4) & 15));
			builder.append(chars.charAt( value       & 15));
		}
		return builder.toString();
	}

	///
	/// バイト配列のMD5を取得します。
	///
	/// @param src データ
	///
	/// @return MD5 ダイジェスト。アルゴリズムが無い場合は null
	///
	public static byte[] md5(byte[] src) {
		try {
			// Callers get null when MD5 is unavailable and must check for it.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(src);
			return digest.digest();
		}
		catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

}
