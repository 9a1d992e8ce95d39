/*
 * Android network helpers that check whether any network or Wi-Fi is connected, switch Wi-Fi on,
 * and read the device's IPv4 address, SSID and BSSID through WifiManager. A broadcast address is
 * derived either as text, with the last octet set to 255, or from the DHCP address and netmask.
 * Integer addresses follow Formatter.formatIpAddress, which reads the lowest byte as the first
 * octet, and FormatString and getBroadcastAddress unpack them in that same order. The class also
 * holds protocol constants, an additive checksum over a seven-byte header and a rounding to
 * 16-byte AES blocks.
 */
package syretro.delan.app.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class NetworkUtils {
	private static final int MSG_SYNC_HEAD = 0x4A53534A;
	private static final int MSG_SYNC_TAIL = 0x6A73736A;

	public static final int ADT_QUERY       = 0x0000;
	public static final int ADT_SET         = 0x0001;
	public static final int ADT_MANUAL_CODE = 0x0002;
	public static final int ADT_AUTO_CODE   = 0x0003;
	public static final int ADT_REMOVE_CODE = 0x0004;
	public static final int ADT_ONLINE_QUERY= 0x0005;
	public static final int ADT_UART_HEX    = 0x0006;
	public static final int ADT_UART_ASCII  = 0x0007;
	public static final int TCP_MAX_RECEIVE_BUFFER = 80480;

	public static final int PTE_SMART_V1    = 0;
	public static final int PTE_SMART_V2    = 1;

	private static final int LOWCOST_READ_TIMEOUT 	  = 1000;
	private static final int LOWCOST_CONNECT_TIMEOUT  = 5000;
	private static final int LOWCOST_READ_COUNTER     = 100; 
	
    public static boolean isNetworkAvailable(Context context) {	        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
	        // Returns true as soon as any network reports CONNECTED, whatever its type. Returns
	        // false when the service or the list is missing.
	        NetworkInfo[] ni = cm.getAllNetworkInfo();
	        if (ni != null) {
	           for (int i=0; i<ni.length; i++) {
	               if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
	                   return true;
	               }
	           }
	        }
        }
        return false;
    }
    
    /**
     * 判断WIFI是否打开
     * @param inContext
     * @return
     */
    public static boolean isWiFiEnabled(Context inContext)
    {
        WifiManager wifiManager = (WifiManager) inContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 判断是否连接到WIFI
     * @param context
     * @return
     */
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infos[] = connManager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo ni : infos) {
                // Matches by the type name "WIFI", so a connected mobile or Ethernet network does
                // not count.
                if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开WIFI
     * @param context
     */
    public static void enableWiFi(Context context)
    {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(!wifimanager.isWifiEnabled())
        {
            // Skips the request while Wi-Fi is already switching on.
            if (wifimanager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
                wifimanager.setWifiEnabled(true);
            }
        }
    }

     
    public static String getIpAddress(Context c){
    	WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
    	  WifiInfo wifiinfo = wifiManager.getConnectionInfo();

    	  String ipAddress = Formatter.formatIpAddress(wifiinfo.getIpAddress());//得到IPV4地址

    	  StringTokenizer token=new StringTokenizer(ipAddress, ".");//按照.分隔
    	  
    	  // The array is sized by the string length, well above the four fields a dotted address
    	  // yields, so the loop stays within it.
    	  String[] fields = new String[ipAddress.length()];//接受IP数值的数组
    	  int i = 0;

    	  while(token.hasMoreTokens()){
    	    fields[i] = token.nextToken();
    	    i++;
    	  }

    	  String index= fields[i - 1];//获取IP的最后一个字段
    	  String newStr= ipAddress.substring(0, ipAddress.lastIndexOf(index)) + "255";//将最后一个字段置255


    	     return newStr;
    	  }
    
    
     
    public static InetAddress getBroadcastAddress(Context c) throws IOException {
       WifiManager myWifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);   
       DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();   
       if (myDhcpInfo == null) {
    	   System.out.println("Could not get broadcast address");
    	   return null;
       }
       int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
       byte[] quads = new byte[4];
       for (int k = 0; k < 4; k++){
         // k = 0 takes the lowest byte, which formatIpAddress also treats as the first octet, so
         // quads come out in dotted order.
         quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
       } 
       return InetAddress.getByAddress(quads);
     }

     public String FormatString(int IpAddress)
     {
            String strValue = "";

              byte[] ary = intToByteArray(IpAddress);

              for(int i=ary.length-1; i>=0 ; i--)
              {
                     // & 0xFF turns a signed byte such as -64 back into 0 to 255, here 192.
                     strValue += (ary[i] & 0xFF);

                     if(i > 0)
                     {
                            strValue += ".";
                     }
              }
              return strValue;

     }

     public  byte[] intToByteArray(int value)
     {

            byte[] b = new byte[4];

            for (int i = 0; i < 4; i++)
            {
                     int offset = (b.length - 1 - i) * 8;
                     // Big-endian order: i = 0 uses offset 24, the top byte. >>> shifts in zeros,
                     // and the mask keeps eight bits.
                     b[i] = (byte) ((value >>> offset) & 0xFF);
            }

            return b;

     }

     public String FormatIP(int IpAddress)
     {
             return Formatter.formatIpAddress(IpAddress);

     }  

     
     public void wifiTest(Context c)
     {
         WifiManager wifi = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);           
         DhcpInfo d = wifi.getDhcpInfo();
         
         // Each DhcpInfo field, lease time included, goes through FormatIP and becomes a dotted
         // string.
         String s_dns1 = "DNS 1: " + FormatIP(d.dns1);
         String s_dns2 = "DNS 2: " + FormatIP(d.dns2);
         String s_gateway = "Default Gateway: " + FormatIP(d.gateway);
         String s_ipAddress = "IP Address: " + FormatIP(d.ipAddress);
         String s_leaseDuration = "Lease Time: " + FormatIP(d.leaseDuration);
         String s_netmask = "Subnet Mask: " + FormatIP(d.netmask);
         String s_serverAddress = "Server IP: " + FormatIP(d.serverAddress);   
         
     }    
    
    //get device ip
    public static String getLocalIPAddress(Context context) {  
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
  	  WifiInfo wifiinfo = wifiManager.getConnectionInfo();
  	  //得到IPV4地址  
  	  String ipAddress = Formatter.formatIpAddress(wifiinfo.getIpAddress());
	  return ipAddress;  
    }
    
    //获取当前连接WIFI的SSID
    public static String getSSID(Context c){
      WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
  	  WifiInfo wifiinfo = wifiManager.getConnectionInfo();
    	  return wifiinfo.getSSID();
    }
      
    //获取当前连接WIFI的BSSID
    public static String getBSSID(Context c){
    	WifiManager wifiManager = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiinfo = wifiManager.getConnectionInfo();
    	  return wifiinfo.getBSSID();
    }
    
    public static byte computeSum(byte[] buffer)
    {
    	byte addSum=0;
    	for (int i = 0; i < 7; i++) {
    		// Adds the first seven bytes with byte wraparound, which gives the sum mod 256. The
    		// buffer needs at least seven bytes.
    		addSum += buffer [i];
    	}
		return addSum;
    }

    public static int java_CalcAesSize (int srcLen)
    {
    	int AES_PACK_UNIT = 16;
        // Rounds up to whole 16-byte blocks: 0 gives 0, 16 gives 16, 17 gives 32.
        return (int) (Math.ceil(srcLen/(double)AES_PACK_UNIT)*AES_PACK_UNIT);
    }


}
