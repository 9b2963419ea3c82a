/*
 * Resolves a host name to one IPv4 address by trying, in order, a per-network cache, an HTTP DNS
 * lookup and the system resolver. Cache entries are keyed by the current network key joined to the
 * domain, so answers from one network are not reused on another. A record counts only if it is
 * unexpired (two minutes), is a full dotted quad whose octets are not all equal, and is neither in
 * a private range nor 127.0.0.1. When several remain, the one with the fewest failures wins and
 * ties are broken at random. A per-domain lock keeps concurrent callers from repeating the same
 * HTTP lookup.
 */
package com.tencent.klevin.download.core.dns;

import android.text.TextUtils;

import com.tencent.klevin.download.core.net.NetworkMonitor;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.klevin.utils.ServerUrl;

public class DefaultDNS implements DnsResolver {
    private static final String TAG = "KLEVINSDK_DOWNLOAD::DefaultDNS";
    private static final Pattern IP_PATTERN = Pattern
            .compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])",
                    Pattern.CASE_INSENSITIVE);
    /**
     * 提供当前网络信息，用作缓存key的一部分
     */
    private final NetworkMonitor infoProvider;
    /**
     * ip address cahce
     */
    private HashMap<String, HashSet<DnsRecord>> dnsCache = null;

    /**
     * Guards dnsCache and every set inside it; getCachedIp also removes records while holding it.
     */
    private final Object cacheLock = new Object();
    private Random random = new Random();
    /**
     * One lock per domain, created on first use and kept for the life of this object; the map
     * itself is guarded by its own monitor.
     */
    private final HashMap<String, ReentrantLock> domainLocks = new HashMap();

    public DefaultDNS(NetworkMonitor infoProvider) {
        this.infoProvider = infoProvider;
    }

    /**
     * 同步方式获取ip address
     */
    private DnsRecord getIpAddressSync(String domain) {
        // Order matters: the per-network cache, then the HTTP lookup, then the system resolver,
        // and each later source runs only when the earlier one gives nothing. An empty domain
        // returns null before any source is tried.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        //先从缓存中获取DNS
        DownloadLog.log(TAG, "getIPAddressSync, from cache, domain=" + domain);
        DnsRecord result = getCachedIp(domain);

        //如果没有获取到 就去请求腾讯的DNS
        if (result != null) {
            DownloadLog.log(TAG, "getIPAddressSync, from cache SUCC, value=" + result);
            return result;
        } else {
            DownloadLog.log(TAG, "getIPAddressSync, from cache fail, now get from tencent dns, domain=" + domain);
        }

        // The HTTP path writes its own results into the cache, so nothing is cached here after it.
        result = getIpFromTencentDns(domain);

        //自定义的DNS没有请求到 就去系统的DNS
        if (result != null) {
            DownloadLog.log(TAG, "getIPAddressSync, from tencent dns SUCC, value=" + result);
            return result;
        } else {
            DownloadLog.log(TAG, "getIPAddressSync, from tencent dns fail, now get from sys dns, domain=" + domain);
        }
        result = querySystemDns(domain);

        if (isValidRecord(result)) {
            DownloadLog.log(TAG, "getIPAddressSync, from sys dns SUCC, value=" + result);
            //同步调用 获取的结果放到缓存里
            updateCacheEntry(domain, result);
            return result;
        } else {
            DownloadLog.log(TAG, "getIPAddressSync, from sys dns fail, all fail, domain=" + domain);
        }
        return null;
    }

    /**
     * 通过IP请求获取腾讯基于.HttpDNS协议的DNS
     * 比需要传入对应的域名
     */
    private DnsRecord getIpFromTencentDns(String domain) {
        // Serializes HTTP lookups per domain. The first caller takes the lock with tryLock and
        // queries. A caller that finds the lock held blocks on lock, then reads the cache, because
        // the holder may have just filled it, and queries again only if no valid record is there.
        DnsRecord result = null;

        //同步处理
        ReentrantLock lock = this.getDomainLock(domain);
        boolean locked = lock.tryLock();
        if (!locked) {
            DownloadLog.log(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " is already Locked, wait");
            lock.lock();
        }

        try {
            DownloadLog.log(TAG, "syncGetIPAddessFromTencentDNS, lock for " + domain + " acuqired, begin get ips");
            //如果锁曾被其他线程占用 先看缓存是否已更新
            if (!locked) {
                //从缓存里面去拿IP地址
                result = this.getCachedIp(domain);
                //缓存的ip地址不可用 就重新请求
                if (!isValidRecord(result)) {
                    DownloadLog.log(TAG, "syncGetIPAddessFromTencentDNS, from cache faile, domain=" + domain);
                    result = null;
                }
            }
            //如果没有拿到
            if (result == null) {
                DownloadLog.log(TAG, "syncGetIPAddessFromTencentDNS, dnsData cache not valid, begin real get");
                //去直接请求IP地址
                ArrayList<DnsRecord> dnsData = requestTencentDns(domain);
                if (dnsData.size() > 0) {
                    //拿到其中一个IP地址
                    DnsRecord localTencentDns = dnsData.get(random.nextInt(dnsData.size()));
                    if (isValidRecord(localTencentDns)) {
                        result = localTencentDns;
                        DownloadLog.log(TAG, "syncGetIPAddessFromTencentDNS, begin update current cache, value=" + result);
                        // 更新缓存ip和ttl信息
                        updateCache(domain, dnsData);
                    } else {
                        result = null;
                    }
                }
            }
        } catch (Throwable localThrowable) {
            // Unlocking before rethrowing mirrors the normal exit after the try, so the domain's
            // lock is released on every path out.
            lock.unlock();
            throw localThrowable;
        }
        lock.unlock();
        return result;
    }

    /**
     * 获取一个线程锁
     */
    private ReentrantLock getDomainLock(String domain) {
        // Holding the map's monitor across get and put means two threads asking about a new domain
        // at the same time receive the same lock object.
        synchronized (this.domainLocks) {
            ReentrantLock lock = this.domainLocks.get(domain);
            if (lock == null) {
                lock = new ReentrantLock();
                this.domainLocks.put(domain, lock);
            }
            return lock;
        }
    }

    /**
     * 选出失败次数最少的记录，若有多个则随机选一个
     */
    private DnsRecord selectBestRecord(Object[] records) {
        // Works in two passes: find the lowest failTimes, then gather every record with that
        // count. For failTimes 2, 0, 0 the best count is 0, two records tie, and one of them is
        // returned at random; a sole holder of the lowest count is returned directly.
        if ((records == null) || (records.length == 0)) {
            return null;
        }

        // choose the minimum failures times
        //找出失败最少的次数
        DnsRecord bestRecord = ((DnsRecord) records[0]);
        for (int i = 0; i < records.length; i++) {
            if (((DnsRecord) records[i]).failTimes < bestRecord.failTimes) {
                bestRecord = ((DnsRecord) records[i]);
            }
        }

        //遍历所有的IP段
        List list = new ArrayList();
        for (int i = 0; i < records.length; i++) {
            //如果请求失败的次数少
            if (((DnsRecord) records[i]).failTimes == bestRecord.failTimes) {
                //就添加到集合里面
                list.add(((DnsRecord) records[i]));
            }
        }

        //如果失败次数最低的IP地址只有一个 就直接返回
        int size = list.size();
        if (size <= 1) {
            return bestRecord;
        } else {
            //否则随机放回一个IP
            return (DnsRecord) list.get(random.nextInt(size));
        }

    }

    void updateCacheEntry(String domain, DnsRecord result) {
        // Wraps one record in a list so that system results follow updateCache's key and validity
        // rules.
        ArrayList data = new ArrayList();
        data.add(result);
        updateCache(domain, data);
    }

    private void updateCache(String domain, ArrayList<DnsRecord> data) {
        // Nothing is stored for a null or empty list or for an empty domain.
        if ((data == null) || (data.isEmpty()) || (TextUtils.isEmpty(domain))) {
            DownloadLog.log(TAG, "updateIPAddressCache: data is null or empty, ignore");
            return;
        }

        // The network part of the key comes from the first record with a non-empty netInfo, and
        // every record in this call is stored under that key. If no record has one, nothing is
        // cached, so an empty network key turns caching off.
        String netInfo = "";
        for (int i = 0; i < data.size(); i++) {
            DnsRecord record = data.get(i);
            if ((record != null) && (!TextUtils.isEmpty(record.netInfo))) {
                netInfo = record.netInfo;
                break;
            }
        }

        if (TextUtils.isEmpty(netInfo)) {
            DownloadLog.log(TAG, "updateIPAddressCache: no available network info, ignore");
            return;
        }
        // Plain concatenation with no separator, matching the key that getCachedIp builds.
        String key = netInfo + domain;
        DownloadLog.log(TAG, "updateIPAddressCache: cacheKey = " + key);
        synchronized (this.cacheLock) {
            if (this.dnsCache == null) {
                this.dnsCache = new HashMap();
            }

            HashSet dataSet = this.dnsCache.get(key);
            if (dataSet == null) {
                dataSet = new HashSet();
                this.dnsCache.put(key, dataSet);
            }
            try {
                //将获取的IP地址放入到set集合里面
                for (int i = 0; i < data.size(); i++) {
                    DnsRecord local = data.get(i);
                    // Only valid records are stored, and only as clones, so the cache never shares
                    // objects with the caller's list.
                    if (isValidRecord(local)) {
                        local = local.clone();
                        dataSet.add(local);
                        DownloadLog.log(TAG, "updateIPAddressCache, key=" + key + ", data=" + local + ", curr ip size=" + dataSet.size());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<DnsRecord> requestTencentDns(String domain) {
        //请求到结果放到一个集合里面
        ArrayList localArrayList = new ArrayList();
        DownloadLog.log(TAG, "getIPAddressFromTencentDnsServer, domain=" + domain);

        int read;
        HttpURLConnection localHttpURLConnection = null;
        InputStream localInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        // The domain goes into the dn query parameter of the lookup URL, which is passed through
        // ServerUrl.of.
        String requestUrl = ServerUrl.of("http://119.29.29.29/d?dn=" + domain);
        try {
            localHttpURLConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
            localHttpURLConnection.setRequestProperty("User-Agent", "Tencent QQBrowser X5");
            localHttpURLConnection.setRequestProperty("Cache-Control", "no-cache");
            // Five-second connect and read limits bound how long a resolve can block here;
            // redirects and HTTP caching are off, so the answer comes from this request alone.
            localHttpURLConnection.setConnectTimeout(5000);
            localHttpURLConnection.setReadTimeout(5000);
            localHttpURLConnection.setInstanceFollowRedirects(false);
            localHttpURLConnection.setUseCaches(false);
            localHttpURLConnection.connect();
            localInputStream = localHttpURLConnection.getInputStream();
            byte[] bArr = new byte[4096];
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads the whole body in 4 KB chunks until the end of the stream, then decodes it as
            // UTF-8.
            while ((read = localInputStream.read(bArr, 0, bArr.length)) != -1) {
                byteArrayOutputStream.write(bArr, 0, read);
            }
            //拼接获得的字符串
            String result = new String(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), "UTF-8");

            String curNetInfo = getNetInfo();
            if (!StringUtils.isEqual(curNetInfo, getNetInfo())) {
                DownloadLog.log(TAG, "network has changed, before = " + curNetInfo + ", ignore these ips");
                return localArrayList;
            }

            // The body is split on semicolons, and a piece is kept only if it is a full dotted
            // quad with differing octets; a piece carrying anything else fails the pattern. A body
            // holding two valid addresses yields two records.
            String[] ips = result.split(";");
            for (int i = 0; i < ips.length; i++) {
                String ip = ips[i];
                if (isUsableIp(ip)) {
                    // ttl is left at its 120000 ms default, so these records expire two minutes
                    // after createTime.
                    DnsRecord record = new DnsRecord();
                    record.domain = domain;
                    record.ip = ip;
                    record.createTime = System.currentTimeMillis();
                    record.type = "TENCENT";
                    record.netInfo = curNetInfo;
                    localArrayList.add(record);
                    DownloadLog.log(TAG, "getIPAddressFromTencentDnsServer, ok, domain=" + domain + ", value=" + record);
                }
            }
        } catch (Throwable e) {
            // Any failure, including a timeout or an error status that getInputStream raises as an
            // IOException, is logged, and the list collected so far is returned, which is usually
            // empty.
            DownloadLog.log(TAG, "getIPAddressFromTencentDnsServer, Failed error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each resource is closed separately, so one failing close does not skip the others.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
            if (localHttpURLConnection != null) {
                try {
                    localHttpURLConnection.disconnect();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }
        return localArrayList;
    }

    /**
     * check local dns ip address is valid
     */
    boolean isValidRecord(DnsRecord record) {
        // Checks run cheapest first: null, expiry, IPv4 shape with differing octets, private
        // range, loopback. A record made 130 s ago with the 120 s TTL fails at expiry before its
        // address is examined.
        if (record == null) {
            return false;
        }

        if (record.isExpired()) {
            return false;
        }

        if (!isUsableIp(record.ip)) {
            return false;
        }

        if (isPrivateIp(record.ip)) {
            return false;
        }

        if (isLoopbackIp(record.ip)) {
            return false;
        }

        return true;
    }

    /**
     * check is ip address
     */
    private boolean isUsableIp(String ip) {
        //排除ip为null, 且是ipv4的地址, 且ip各段不能全部相同
        return (isIpv4(ip)) && (!hasRepeatedOctets(ip));
    }

    /**
     * check ip 各段是否全部相同
     */
    private boolean hasRepeatedOctets(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return true;
        }

        String[] localSubIP = ip.split("\\.");
        if ((localSubIP == null) || (localSubIP.length != 4)) {
            return true;
        }
        boolean res = true;
        String preIp = localSubIP[0];
        for (int i = 1; i < localSubIP.length; i++) {
            if (!StringUtils.isEqual(preIp, localSubIP[i])) {
                res = false;
                break;
            }
            preIp = localSubIP[i];
        }
        return res;
    }

    /**
     * private ip address or not
     */
    private boolean isPrivateIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        String[] localSubIP = ip.split("\\.");
        if ((localSubIP == null) || (localSubIP.length != 4)) {
            return false;
        }

        int[] ipNums = {0, 0, 0, 0};
        try {
            for (int i = 0; i < ipNums.length; i++) {
                ipNums[i] = Integer.valueOf(localSubIP[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (ipNums[0] == 10) {
            return true;
        } else if ((ipNums[0] == 172) && (16 <= ipNums[1]) && (ipNums[1] <= 31)) {// (172.16.0.0-172.31.255.255)
            return true;
        } else if ((ipNums[0] == 192) && (ipNums[1] == 168)) {
            return true;
        }
        return false;
    }

    private boolean isLoopbackIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        if (ip.contains("127.0.0.1")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是ipv4的地址,用来排除ipv6的地址
     */
    private boolean isIpv4(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        try {
            // Uses matches, not find, so any extra text around an address makes it fail.
            Matcher matcher = IP_PATTERN.matcher(ip);
            //是不是ipv4地址
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getNetInfo() {
        // This key scopes the cache entries and tags newly built records.
        return infoProvider.getNetworkKey();
    }

    DnsRecord querySystemDns(String domain) {
        // getAllByName blocks and throws for an unknown host; that error, like any other, is
        // caught, which leaves the list empty, so the method returns null.
        String curNetInfo;
        List<DnsRecord> localArrayList = new ArrayList();
        try {
            curNetInfo = getNetInfo();
            DownloadLog.log(TAG, "getIPAddressFromSystemDNS, domain=" + domain);
            InetAddress[] arrayOfInetAddress = InetAddress.getAllByName(domain);
            if (arrayOfInetAddress == null) {
                return null;
            }

            // The key read before the blocking lookup is compared with the current one; if the
            // network changed in the meantime, the addresses may belong to the old network and are
            // discarded.
            if (!StringUtils.isEqual(curNetInfo, getNetInfo())) {
                DownloadLog.log(TAG, "network has changed, before = " + curNetInfo + ", ignore these ips");
                return null;
            }
            for (int i = 0; i < arrayOfInetAddress.length; i++) {
                InetAddress localInetAddress = arrayOfInetAddress[i];
                // A null entry abandons the whole answer, not just that entry.
                if (localInetAddress == null) {
                    return null;
                }
                //ipv6 ignore
                if ((localInetAddress instanceof Inet6Address)) {
                    DownloadLog.log(TAG, "updateIPAddressCache, is ipv6, value=" + localInetAddress.getHostAddress());
                    continue;
                }

                String ip = localInetAddress.getHostAddress();
                if (isUsableIp(ip)) {
                    DnsRecord record = new DnsRecord();
                    record.domain = domain;
                    record.ip = ip;
                    record.createTime = System.currentTimeMillis();
                    record.type = "SYS";
                    // Set explicitly to the same two minutes as the field default.
                    record.ttl = 120000L;
                    record.netInfo = curNetInfo;
                    DownloadLog.log(TAG, "updateIPAddressCache, is ipv4, value=" + record);
                    localArrayList.add(record);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!localArrayList.isEmpty()) {
            int index;
            // Any usable IPv4 answer may be returned; private and loopback answers are filtered
            // out by the caller, not here.
            index = random.nextInt(localArrayList.size());
            DownloadLog.log(TAG, "getIPAddressFromSystemDNS, finally return ip = "
                    + localArrayList.get(index).ip + ", domain=" + domain);
            return localArrayList.get(index);
        }
        return null;
    }

    @Override
    public String resolve(String url) {
        // The argument is used as the host name and as the cache key; null comes back when every
        // source fails.
        String resultIP = null;
        DnsRecord result = this.getIpAddressSync(url);
        if (result != null) {
            resultIP = result.ip;
        }
        return resultIP;
    }

    /**
     * get ip address from cache
     */
    DnsRecord getCachedIp(String domain) {
        // The network key is read once before locking, so a lookup that races a network change
        // reads the set for the old key.
        String netInfo = this.getNetInfo();
        String mapKey = netInfo + domain;
        DnsRecord bestResult = null;
        synchronized (cacheLock) {
            // Before the first cache write there is nothing to read.
            if (dnsCache == null) {
                // cache not created yet
                DownloadLog.log(TAG, "getIPAddressFromCache : mIPAddressCache = null, return");
                return null;
            }
            DownloadLog.log(TAG, "getIPAddressFromCache BEGINS check dns: cacheKey = " + mapKey);
            HashSet dataSet = dnsCache.get(mapKey);
            String log = "current cacheKey=" + mapKey + ": ";
            if (dataSet == null) {
                return bestResult;
            }
            Iterator its = dataSet.iterator();
            // Invalid records are removed through the iterator during the scan, so reads also
            // purge expired entries; removing them through the set itself would throw
            // ConcurrentModificationException.
            while (its.hasNext()) {
                DnsRecord local = (DnsRecord) its.next();
                if (!isValidRecord(local)) {
                    DownloadLog.log(TAG, "getIPAddressFromCache, " + local + ", is out of date, remove it");
                    its.remove();
                } else {
                    log = log + local.ip + ": " + local.failTimes + "; ";
                }
            }
            DownloadLog.log(TAG, "getIPAddressFromCache, " + log);
            //找到失败度最低的IP地址集合
            Object[] aryIps = dataSet.toArray();
            int nSize = aryIps == null ? 0 : aryIps.length;
            // If every record was purged, the array is empty and null is returned, which sends the
            // caller on to the network sources.
            if (nSize > 0) {
                //找到最优的地址
                bestResult = selectBestRecord(aryIps);
                DownloadLog.log(TAG, "getIPAddressFromCache, OK " + " key=" + mapKey + ", value=" + bestResult);
            }
        }
        return bestResult;
    }

    /**
     * ip地址对象
     */
    public class DnsRecord {
        // 域名
        String domain;

        // ip地址
        String ip;

        /**
         * Milliseconds since the epoch when the record was built; expiry counts from this point.
         */
        long createTime;

        // 本记录的TTL时间，也就是当达到这个时间后，需要重新解析这个域名
        long ttl = 120000L;

        /**
         * Tags the source that produced the record, as printed by toString.
         */
        String type = "NULL";

        /**
         * The network key at lookup time; updateCache uses it to choose the cache key.
         */
        String netInfo = "";

        /**
         * Read by selectBestRecord to prefer records with fewer failures; it starts at 0.
         */
        int failTimes = 0;

        public DnsRecord() {
        }

        //TTL 是否到期
        boolean isExpired() {
            // A record made at time t with a ttl of 120000 ms is expired from t + 120000 onward.
            return System.currentTimeMillis() >= createTime + ttl;
        }

        @Override
        public String toString() {
            return "[domain=" + domain + ", ip=" + ip + ", TTL=" + ttl + ", expired=" + isExpired() + ", type=" + type + ", netInfo=" + netInfo + ", failTimes=" + failTimes + "]";
        }

        @Override
        public DnsRecord clone() {
            // Copies every field except failTimes, so the new object starts it at 0.
            DnsRecord dnsRecord = new DnsRecord();
            dnsRecord.domain = domain;
            dnsRecord.ip = ip;
            dnsRecord.createTime = createTime;
            dnsRecord.ttl = ttl;
            dnsRecord.type = type;
            dnsRecord.netInfo = netInfo;
            return dnsRecord;
        }

        /**
         * 比较两个ip对象 是否相等
         */
        @Override
        public boolean equals(Object o) {
            // Only ip and domain count, so the same address for a domain from either source is a
            // single entry in a cache set.
            if (o instanceof DnsRecord) {
                DnsRecord dnsRecord = (DnsRecord) o;
                //dns结果相同，域名也相同，才算两个DnsData相同
                return (StringUtils.isEqual(ip, dnsRecord.ip))
                        && (StringUtils.isEqual(domain, dnsRecord.domain));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Agrees with equals by hashing the same two fields; an empty or null field
            // contributes 0 to the XOR.
            return (TextUtils.isEmpty(ip) ? 0 : ip.hashCode()) ^ (TextUtils.isEmpty(domain) ? 0 : domain.hashCode());
        }
    }
}
