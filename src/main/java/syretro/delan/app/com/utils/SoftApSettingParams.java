/*
 * Builds a fixed-size byte frame holding an SSID, a password, an IPv4 address and a 16-bit id. The
 * constructor fixes the header values and region sizes that toBytes uses for its offsets.
 */
package syretro.delan.app.com.utils;

import android.text.TextUtils;

public class SoftApSettingParams {

	private String sync;
	private int DataLen;

	private byte Cmd;
	private byte SsidLen;
	private byte PwdLen;
	private byte Ver;

	private byte[] ssid_frame ;
	private byte[] pwd_frame;
	private byte[] Ssid;
	private byte[] Pwd;
	private byte[] Sn;
	private byte[] sn_frame;

	private byte RespInfoFlag;
	private byte[] RespInfoIpFrame;
	private int RespInfoIp;
	
	private int RespRandomIdLen;
	private byte[] RespRandomIdFrame;
	private short RespRandomId;
	
	private int SnLen;
	private byte  ChkSum;
	
	public SoftApSettingParams() {
		sync = new String("11111");
		DataLen = 302;

		Cmd = (byte)0x64;
		Ver = 0;

		ssid_frame = new byte[36];
		pwd_frame = new byte[68];

		Sn=new byte[36];
		sn_frame=new byte[36];
		
		RespInfoIpFrame = new byte[4];
		RespRandomIdFrame = new byte[2];
	}
	
public byte[] toBytes(String ssid, String pwd,String respInfoIp, short respRandomId) {
		
		byte[] ret = null;

		if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(respInfoIp)) {
			return ret;
		}
		String[] ipStrArray = respInfoIp.split("\\.");
		if (ipStrArray.length < 4) {
			return null;
		}
		
		
		byte[] ssidBytes = ssid.getBytes();
		byte[] pwdBytes = null;
		if (pwd != null) {
			pwdBytes  = pwd.getBytes();
		}

		SsidLen = (ssidBytes.length >= 36) ? 36 : (byte) ssidBytes.length;

		if (pwdBytes != null) {
			PwdLen = (pwdBytes.length >= 68) ? 68 : (byte) pwdBytes.length;
		} else 
			PwdLen = 0;
		
		// DataLen + 5 gives 307 bytes: five sync bytes, then the data part that the checksum
		// covers.
		ret=new byte[DataLen+5];


		int i ;
		for (i = 0 ; i < ret.length; ++i) {
			ret [i] = 0;
		}
		System.arraycopy(sync.getBytes(), 0, ret, 0, 5);

		i = 5;
		// A byte holds only the low eight bits of DataLen, so 302 is written as 46.
		ret [i++] = (byte) DataLen;
		ret [i++] = Cmd;
		ret [i++] = SsidLen;
		ret [i++] = PwdLen;
		ret [i++] = Ver;


		// The SSID is capped at 36 bytes, but its region together with ssid_frame spans 72 bytes
		// (10 to 81). The password region spans 82 to 217, and every byte left untouched stays 0.
		System.arraycopy(ssidBytes,        0, ret, i, SsidLen);
		i += 36;
		i += ssid_frame.length;

		if (PwdLen != 0)
			System.arraycopy(pwdBytes,        0, ret, i, PwdLen);
		i += 68;
		i += pwd_frame.length;
		i += 1;

		i += Sn.length;
		i += sn_frame.length;
		
		/*********Application Information Request Data Fram Format **********/
		// Use it for APP to receive broadcast Response info 	
		ret [i++] = RespInfoFlag;
		// Each octet is parsed as an int and stored as its low byte, so "192" becomes -64. A
		// non-numeric part throws NumberFormatException.
		for (int j = 0; j < ipStrArray.length; j++) {
			ret [i++] = (byte) Integer.valueOf(ipStrArray[j]).intValue(); 
		}
		ret [i++] = (byte) ipStrArray.length;
		i += 4;
		ret [i++] = (byte) (respRandomId & 0xFF);
		ret [i++] = (byte) (respRandomId >> 8);
		ret [i++] = 2;
		i += 2;

		// 校验和：从长度字段开始累加
		byte sum =0;
		// With a four-part address the data ends at index 305. The byte sum of indexes 5 to 305
		// wraps mod 256 and fills the last byte, index 306.
		for (int j = 5; j < i; j++) {
			sum += ret [j];
		}
		ret [i++] = sum;

		return ret;
	}
}
