/*
 * Finds nearby Bluetooth devices for the SDK. It runs a BLE scan when the hardware supports BLE,
 * and classic discovery through a registered broadcast receiver when BLE is missing or SPP
 * scanning is switched on. The constructor resolves the system adapter and builds the scan
 * callback and receiver once. startSearch and stopSearch must be called in pairs, and the
 * searching flag turns repeated calls into no-ops. Turning the radio on goes through a system
 * request activity whose result the host Activity must pass to onActivityResult.
 */
package com.pelmefen.sdk.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 门禁Reader蓝牙搜索帮助类
 * 
 */
public class BluetoothHelper
{
    /**
     * 启用蓝牙的请求代码
     */
    public static final int REQUEST_ENABLE_BT = 10000;
    /**
     * 调试用的标识字符串
     */
    static final String TAG = BluetoothHelper.class.getSimpleName();
    /**
     * Android系统蓝牙适配器对象
     */
    private BluetoothAdapter adapter;

    /**
     * 蓝牙搜索监听器对象 (BTLE)
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * 蓝牙搜索监听器对象 (SPP)
     */
    private BroadcastReceiver discoveryReceiver;

    /**
     * 外部接口回调对象列表
     */
    List<BluetoothSearchListener> searchListeners = new ArrayList<BluetoothSearchListener>();

    /**
     * 当前APP执行环境上下文
     */
    private Context context;

    /**
     * 当前设备是否支持蓝牙BLE模块
     */
    boolean bleSupported = false;

    /**
     * True from startSearch until stopSearch, and checked by both so neither runs twice in a row.
     */
    private boolean searching = false;

    /**
     * Last known adapter state, refreshed only in the constructor, in enable(true) and in
     * onActivityResult rather than tracked continuously.
     */
    private boolean bluetoothEnabled = false;

    /**
     * Set while the enable-Bluetooth request activity is open so a second enable(true) does not
     * launch another request; onActivityResult clears it.
     */
    private boolean enableRequested = false;
    /**
     * 启用旧蓝牙设备的搜索
     */
    private boolean enableSppScan = false;

    // Whether the running search also discovers SPP devices, decided when it starts
    private boolean sppSearching = false;

     /**
      * String-keyed results of the current search, emptied at the start of every search.
      */
     HashMap<String, BluetoothItem> devices = new HashMap<String, BluetoothItem>();

    /**
     * 构造函数
     * 
     * @param context
     *            当前APP环境的上下文
     * @throws Exception
     *            当前设备不支持蓝牙时抛出
     */
    public BluetoothHelper(final Context context) throws Exception
    {
        this.context = context;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            bleSupported = true;

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which the next check turns into
        // an exception, so a constructed helper always holds a non-null adapter.
        adapter = bluetoothManager.getAdapter();

        if (adapter == null)
            throw new Exception("Bluetooth not supported");

        this.bluetoothEnabled = adapter.isEnabled();

        // The BLE callback exists only when BLE is supported, matching startSearch and stopSearch,
        // which use it under the same flag; the discovery receiver is always built because SPP
        // search may run either way.
        if (bleSupported) createLeScanCallback();
        createDiscoveryReceiver();
    }

    /**
     * 从设备返回的BLE扫描数据解析蓝牙名称与UUID信息
     * 
     * @param scanRecord
     *            BLE扫描数据包
     * @return 从扫描数据包解析出当前设备支持的蓝牙特征UUID以及蓝牙名称
     */
    final DeviceInfo parseScanRecord(byte[] scanRecord)
    {
        List<UUID> uuids = new ArrayList<UUID>();
        String deviceName = null;

        // A null record yields an empty UUID list and a null name rather than failing.
        if (scanRecord == null)
        {
            return new DeviceInfo(this, uuids, deviceName);
        }
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        // Each advertising structure is one length byte, one type byte and length-1 data bytes, so
        // at least three bytes must remain for a minimal structure.
        while (buffer.remaining() > 2)
        {
            int length = buffer.get() & 0xFF;
            // A zero length marks trailing padding and a length past the buffer end marks a
            // truncated record; both stop parsing and keep what was already collected.
            if (length == 0 || length > buffer.remaining()) break;

            // length counts the type byte plus the data, so end points just past this structure.
            int end = buffer.position() + length;
            byte type = buffer.get();
            switch (type)
            {
            case 0x02: // Partial list of 16-bit UUIDs
            case 0x03: // Complete list of 16-bit UUIDs
                // Because length still includes the type byte, a 2-byte UUID is read while at
                // least 3 remain; for length 5 this reads two UUIDs and stops at 1.
                while (length >= 3)
                {
                    // Each little-endian short is placed into the Bluetooth base UUID; %x prints a
                    // Short unsigned, so 0xABCD becomes 0000abcd-0000-1000-8000-00805f9b34fb.
                    uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                    length -= 2;
                }
                break;

            case 0x06: // Partial list of 128-bit UUIDs
            case 0x07: // Complete list of 128-bit UUIDs
                while (length >= 17)
                {
                    // 128-bit UUIDs arrive least significant byte first, so with little-endian
                    // reads the first long is the low half and the second the high half.
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();
                    uuids.add(new UUID(msb, lsb));
                    length -= 16;
                }
                break;

            case 0x09: // Complete local name
                // The name fills the whole data part, length-1 bytes, decoded with the platform
                // default charset.
                byte[] nameBytes = new byte[length - 1];
                buffer.get(nameBytes);
                try
                {
                    deviceName = new String(nameBytes);
                }
                catch (Exception e)
                {}
                break;

            default: // skip
                buffer.position(buffer.position() + length - 1);
                break;
            }
            // Realigns to the next structure however many bytes the case consumed, so a leftover
            // odd byte in a UUID list cannot shift the parsing.
            buffer.position(end);
        }
        return new DeviceInfo(this, uuids, deviceName);
    }

    private void createLeScanCallback()
    {
        if (leScanCallback != null) return;
        leScanCallback = new BleScanCallback(this);
    }

    private void createDiscoveryReceiver()
    {
        if (discoveryReceiver != null) return;
        discoveryReceiver = new SppDiscoveryReceiver(this);
    }

    /**
     * 添加蓝牙搜索监听器对象
     * 
     * @param listener
     *            实现的蓝牙搜索监听器
     */
    public void addSearchListener(BluetoothSearchListener listener)
    {
        // Duplicates are ignored, so a listener added twice is still held once.
        if (!searchListeners.contains(listener))
        {
            searchListeners.add(listener);
        }
    }

    /**
     * 禁用蓝牙模块
     */
    public void disable()
    {
        if (adapter != null && adapter.isEnabled())
        {
            adapter.disable();
        }
    }

    /**
     * 启用蓝牙模块 (需要APPActivity中传入启用蓝牙请求操作Intent返回值)
     */
    public void enable()
    {
        enable(true);
    }

    /**
     * 启用或禁用蓝牙模块 (需要APPActivity中传入启用蓝牙请求操作Intent返回值)
     * 
     * @param enable - true或false
     */
    public void enable(boolean enable)
    {
        if (!enable)
        {
            if (adapter != null && adapter.isEnabled())
            {
                adapter.disable();
            }
        }
        else
        {
            // While a request is outstanding, further enable(true) calls return at once until
            // onActivityResult clears the flag.
            if (enableRequested) return;

            if (adapter != null)
            {
                bluetoothEnabled = adapter.isEnabled();
                if (!bluetoothEnabled)
                {
                    enableRequested = true;
                    // The context must be an Activity here, since the request is started through a
                    // cast to Activity; its result reaches the host's onActivityResult, which
                    // should forward it to this helper.
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    return;
                }
            }
            else
                bluetoothEnabled = false;
            // Reached only when the adapter is already on or missing, so no request is
            // outstanding.
            enableRequested = false;
        }
    }

    /**
     * 获取当前安卓系统蓝牙适配器对象
     * 
     * @return Android SDK定义的蓝牙适配器对象
     */
    public BluetoothAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * 获取蓝牙BLE设备对象
     * 
     * @param address 蓝牙BLE的MAC地址
     * @return 蓝牙设备对象
     */
    public BluetoothItem getItem(String address)
    {
        return getItem(address, BluetoothType.BLE);
    }

    /**
     * 获取蓝牙设备对象
     * 
     * @param address 蓝牙BLE/SPP的MAC地址
     * @param deviceType 设备类型
     * @return 蓝牙设备对象
     */
    public BluetoothItem getItem(String address, BluetoothType deviceType)
    {
        String addr = address;
        BluetoothDevice device = null;

        // Accepts a colon-separated address with six parts or twelve characters without colons;
        // anything else returns null without touching the adapter.
        if (addr.split(":").length == 6)
        {
            device = adapter.getRemoteDevice(address);
        }
        else if (addr.length() == 12 && addr.indexOf(":") == -1)
        {
            StringBuilder sb = new StringBuilder();
            // Puts a colon before each pair and then drops the leading one, so A1B2C3D4E5F6
            // becomes A1:B2:C3:D4:E5:F6.
            for (int i = 0; i < addr.length(); i += 2)
            {
                sb.append(":");

                sb.append(addr.substring(i, i + 2));
            }
            addr = sb.toString().substring(1);

            device = adapter.getRemoteDevice(addr);
        }

        if (device != null)
        {
            BluetoothItem item = new BluetoothItem();
            item.setName(device.getName());
            // The stored address is the colon form even when the caller passed twelve bare
            // characters.
            item.setAddress(addr);
            item.setDevice(device);
            item.setDeviceType(deviceType);
            // An item built from an address has no scan reading, so its rssi is 0.
            item.setRssi(0);
            return item;
        }
        return null;
    }

    /**
     * 返回当前系统蓝牙模块是否已启用
     * 
     * @return true/false
     */
    public boolean isEnabled()
    {
        return adapter.isEnabled();
    }

    /**
     * 返回当前是否在蓝牙搜索中
     * 
     * @return true/false
     */
    public boolean isSearching()
    {
        return searching;
    }

    /**
     * 查询当前设备是否支持蓝牙BLE模块
     * 
     * @return true/false
     */
    public boolean isSupportBLE()
    {
        return bleSupported;
    }

    /**
     * 处理启用蓝牙操作Intent返回的数据
     * 
     * @param requestCode 请求操作代码 (REQUEST_ENABLE_BT)
     * @param resultCode 操作结果代码
     * @param data 操作返回的Intent对象引用
     * @return true/false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // bluetoothEnabled becomes true only on an OK result for REQUEST_ENABLE_BT; otherwise the
        // earlier value is returned, while enableRequested is cleared for any request code.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK)
        {
            bluetoothEnabled = true;
        }
        enableRequested = false;

        return bluetoothEnabled;
    }

    /**
     * 移除所有的搜索回调监听器
     */
    public void removeAllListeners()
    {
        searchListeners.clear();
    }

    /**
     * 移除指定的搜索监听器对象
     * 
     * @param listener
     *            实现的蓝牙搜索监听器对象引用
     */
    public void removeSearchListener(BluetoothSearchListener listener)
    {
        searchListeners.remove(listener);
    }

    /**
     * 设置在BTLE以外是否启用SPP方式搜索蓝牙
     * 
     * @param enableSppScan true/false
     */
    public void setEnableSPPScan(boolean enableSppScan)
    {
        this.enableSppScan = enableSppScan;
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void startSearch()
    {
        if (searching) return;

        searching = true;
        synchronized (this)
        {
            // Results of the previous search are dropped, under the helper's own lock, before
            // scanning starts.
            devices.clear();
        }

        if (bleSupported)
        {
            adapter.startLeScan(leScanCallback);
        }

        // Classic discovery runs when BLE is unavailable or SPP scanning was requested; storing
        // the choice lets stopSearch undo exactly what was started even if setEnableSPPScan
        // changes mid-search.
        sppSearching = !bleSupported || enableSppScan;
        if (sppSearching)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // The receiver is registered before discovery starts so no found-device broadcast
            // arrives unheard.
            context.registerReceiver(discoveryReceiver, filter);

            adapter.startDiscovery();
        }
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopSearch()
    {
        if (!searching) return;

        searching = false;

        if (bleSupported)
        {
            adapter.stopLeScan(leScanCallback);
        }

        if (sppSearching)
        {
            // Discovery may already have ended by itself, so it is cancelled only while running;
            // the receiver is unregistered either way, matching the registration in startSearch.
            if (adapter.isDiscovering())
                adapter.cancelDiscovery();
            context.unregisterReceiver(discoveryReceiver);
        }
    }
}
