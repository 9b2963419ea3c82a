/*
 * Resolves a host name to one IPv4 address string for the download code, trying an in-memory
 * cache, then an HTTP DNS query, then the system resolver. The cache is per network: its key is
 * the NetworkObserver's network description joined to the domain, so after a network change the
 * old entries no longer match. Entries expire by TTL and are dropped on read once invalid, and
 * only a well-formed, non-degenerate, public, non-loopback IPv4 address counts as valid.
 * Concurrent misses for one domain are serialized by a per-domain lock, so one HTTP query runs
 * while the other threads wait and then reuse its cached answer.
 */
package com.tencent.klevin.dns;

import android.text.TextUtils;

import com.tencent.klevin.download.network.NetworkObserver;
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
import java.util.regex.Pattern;
import com.tencent.klevin.utils.ServerUrl;

public class DefaultDns implements DnsResolver {
    private final NetworkObserver netInfoProvider;
    /**
     * Whole-string match of four dot-separated decimal parts, each 0 to 255; leading zeros up to
     * three digits pass, so a part like 010 matches.
     */
    private static final Pattern IP_PATTERN = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])", Pattern.CASE_INSENSITIVE);
    /**
     * Created lazily on the first cache write; maps network description plus domain to a set of
     * records, and every access holds cacheLock.
     */
    private HashMap<String, HashSet<DnsRecord>> ipCache = null;
    private final Object cacheLock = new Object();
    private Random random = new Random();
    /**
     * One lock per domain, created on demand and kept for the object's lifetime; the map itself is
     * guarded by its own monitor.
     */
    private final HashMap<String, ReentrantLock> lockMap = new HashMap<>();

    /**
     * One resolved address, with its fetch time, lifetime, source label, the network description
     * it was fetched on, and a failure count used to rank cached addresses.
     */
    public class DnsRecord {
        String domain;
        String ip;
        long fetchTime;
        long ttl = 120000L; // 默认120s过期
        String type = "NULL";
        String netInfo = "";
        /**
         * Lower counts are preferred when pickBestEntry chooses among cached records.
         */
        int failTimes = 0;

        public DnsRecord() {
        }

        /**
         * A record counts as expired from fetchTime + ttl onward; with the default TTL, one
         * fetched at time t expires at t + 120000 ms.
         */
        boolean isExpired() {
            return System.currentTimeMillis() >= this.fetchTime + this.ttl;
        }

        @Override
        public String toString() {
            return "[domain=" + this.domain + ", ip=" + this.ip + ", TTL=" + this.ttl + ", expired=" + this.isExpired() + ", type=" + this.type + ", netInfo=" + this.netInfo + ", failTimes=" + this.failTimes + "]";
        }

        /**
         * The cache stores this copy, so the cached record is a separate object from the one
         * handed to the caller; the copy's failTimes starts at 0.
         */
        @Override
        public DnsRecord clone() {
            DnsRecord copy = new DnsRecord();
            copy.domain = this.domain;
            copy.ip = this.ip;
            copy.fetchTime = this.fetchTime;
            copy.ttl = this.ttl;
            copy.type = this.type;
            copy.netInfo = this.netInfo;
            return copy;
        }

        @Override
        public boolean equals(Object other) {
            // Identity is domain plus IP only, so a cache set holds one record per address
            // whatever its fetch time or failure count.
            if (other instanceof DnsRecord) {
                DnsRecord record = (DnsRecord) other;
                return StringUtils.isEqual(this.ip, record.ip) && StringUtils.isEqual(this.domain, record.domain);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the two fields equals compares; a null or empty string contributes 0.
            int ipHash = TextUtils.isEmpty(this.ip) ? 0 : this.ip.hashCode();
            int domainHash = TextUtils.isEmpty(this.domain) ? 0 : this.domain.hashCode();
            return ipHash ^ domainHash;
        }
    }

    public DefaultDns(NetworkObserver netInfoProvider) {
        this.netInfoProvider = netInfoProvider;
    }

    /**
     * Returns the first source that yields a record. The HTTP path caches its own results inside
     * its query; a system result is cached here only after isEntryValid accepts it, and one that
     * fails gives null.
     */
    private DnsRecord resolveIp(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        } else {
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from cache, domain=" + domain);
            // A cache hit has already passed isEntryValid inside getCachedIp.
            DnsRecord record = getCachedIp(domain);
            if (record != null) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from cache SUCC, value=" + record);
                return record;
            } else {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from cache fail, now get from tencent dns, domain=" + domain);
                record = this.queryTencentDnsSync(domain);
                if (record != null) {
                    DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from tencent dns SUCC, value=" + record);
                    return record;
                } else {
                    DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from tencent dns fail, now get from sys dns, domain=" + domain);
                    record = this.fetchFromSystemDns(domain);
                    if (this.isEntryValid(record)) {
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from sys dns SUCC, value=" + record);
                        this.cacheIp(domain, record);
                        return record;
                    } else {
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressSync, from sys dns fail, all fail, domain=" + domain);
                        return null;
                    }
                }
            }
        }
    }

    private DnsRecord queryTencentDnsSync(String domain) {
        // tryLock tells whether another thread is already resolving this domain; if so, this
        // thread blocks until that thread is done.
        ReentrantLock lock = this.getLock(domain);
        boolean acquiredAtOnce = lock.tryLock();
        if (!acquiredAtOnce) {
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "syncGetIPAddessFromTencentDNS, lock for " + domain + " is already Locked, wait");
            lock.lock();
        }

        try {
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "syncGetIPAddessFromTencentDNS, lock for " + domain + " acuqired, begin get ips");
            DnsRecord record = null;
            // another thread held the lock and may already have filled the cache
            if (!acquiredAtOnce) {
                record = this.getCachedIp(domain);
                // An invalid cached record is discarded, and this thread runs its own query.
                if (!this.isEntryValid(record)) {
                    DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "syncGetIPAddessFromTencentDNS, from cache faile, domain=" + domain);
                    record = null;
                }
            }

            if (record == null) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "syncGetIPAddessFromTencentDNS, dnsData cache not valid, begin real get");
                ArrayList<DnsRecord> fetched = this.fetchFromTencentDns(domain);
                if (fetched.size() > 0) {
                    // A random fetched record is returned while the whole list goes to
                    // updateCache; if the pick fails isEntryValid, null is returned and
                    // updateCache is not called.
                    record = fetched.get(this.random.nextInt(fetched.size()));
                    if (this.isEntryValid(record)) {
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "syncGetIPAddessFromTencentDNS, begin update current cache, value=" + record);
                        this.updateCache(domain, fetched);
                    } else {
                        record = null;
                    }
                }
            }

            return record;
        } finally {
            // Unlocking in finally means a query that throws cannot leave waiting threads blocked.
            lock.unlock();
        }
    }

    /**
     * Returns the same lock object for every call with an equal domain string, so the holder and
     * its waiters coordinate on one lock.
     */
    private ReentrantLock getLock(String domain) {
        synchronized (this.lockMap) {
            ReentrantLock lock = this.lockMap.get(domain);
            if (lock == null) {
                lock = new ReentrantLock();
                this.lockMap.put(domain, lock);
            }

            return lock;
        }
    }

    /**
     * Finds the lowest failTimes among the entries, then picks uniformly among all records with
     * that count. Example: counts 2, 0, 0 give one of the two zero-count records, each half the
     * time; a null or empty array gives null.
     */
    private DnsRecord pickBestEntry(Object[] entries) {
        if (entries != null && entries.length != 0) {
            DnsRecord best = (DnsRecord) entries[0];

            int index;
            for (index = 0; index < entries.length; ++index) {
                if (((DnsRecord) entries[index]).failTimes < best.failTimes) {
                    best = (DnsRecord) entries[index];
                }
            }

            ArrayList candidates = new ArrayList();

            for (index = 0; index < entries.length; ++index) {
                if (((DnsRecord) entries[index]).failTimes == best.failTimes) {
                    candidates.add((DnsRecord) entries[index]);
                }
            }

            index = candidates.size();
            return index <= 1 ? best : (DnsRecord) candidates.get(this.random.nextInt(index));
        } else {
            return null;
        }
    }

    /**
     * Adds valid copies of the records to the set under netInfo + domain. The network part comes
     * from the first record with a non-empty netInfo; if no record has one, nothing is cached, so
     * records fetched with an empty network description never enter the cache.
     */
    private void updateCache(String domain, ArrayList<DnsRecord> records) {
        if (records != null && !records.isEmpty() && !TextUtils.isEmpty(domain)) {
            String netInfo = "";

            DnsRecord record;
            for (int i = 0; i < records.size(); ++i) {
                record = records.get(i);
                if (record != null && !TextUtils.isEmpty(record.netInfo)) {
                    netInfo = record.netInfo;
                    break;
                }
            }

            if (TextUtils.isEmpty(netInfo)) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache: no available network info, ignore");
                return;
            }

            // Example: netInfo "netA" and domain "host" give key "netAhost"; getCachedIp builds
            // the same key from the current network.
            String cacheKey = netInfo + domain;
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache: cacheKey = " + cacheKey);
            synchronized (this.cacheLock) {
                if (this.ipCache == null) {
                    this.ipCache = new HashMap();
                }

                HashSet cached = (HashSet) this.ipCache.get(cacheKey);
                if (cached == null) {
                    cached = new HashSet();
                    this.ipCache.put(cacheKey, cached);
                }

                // HashSet.add keeps an existing equal record, so an address already cached keeps
                // its older copy and fetch time.
                try {
                    for (int i = 0; i < records.size(); ++i) {
                        record = records.get(i);
                        if (this.isEntryValid(record)) {
                            DnsRecord copy = record.clone();
                            cached.add(copy);
                            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache, key=" + cacheKey + ", data=" + copy + ", curr ip size=" + cached.size());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache: data is null or empty, ignore");
        }
    }

    /**
     * Sends one GET with the domain as the dn parameter, reads the whole body as UTF-8 text,
     * splits it on ';' and turns every usable IPv4 entry into a record with its source label and
     * the default TTL. Any failure, including a 5 s connect or read timeout, is logged and gives
     * an empty list.
     */
    private ArrayList<DnsRecord> fetchFromTencentDns(String domain) {
        ArrayList<DnsRecord> records = new ArrayList<>();
        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromTencentDnsServer, domain=" + domain);
        HttpURLConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream output = null;

        try {
            URL url = new URL(ServerUrl.of("http://119.29.29.29/d?dn=" + domain));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Tencent QQBrowser X5");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Redirects and HTTP caching are off, so the answer comes straight from this request.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.connect();
            input = connection.getInputStream();
            byte[] buffer = new byte[4096];
            output = new ByteArrayOutputStream();

            int read;
            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, read);
            }

            String body = new String(output.toByteArray(), 0, output.size(), "UTF-8");
            // The network description is read twice after the response arrives, and the entries
            // are dropped if the two reads differ; the first read tags every record.
            String netInfo = this.getNetInfo();
            if (!StringUtils.isEqual(netInfo, this.getNetInfo())) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "network has changed, before = " + netInfo + ", ignore these ips");
            } else {
                // Parts that fail isUsableIp, such as malformed or all-equal addresses, are
                // skipped.
                String[] ips = body.split(";");

                for (int i = 0; i < ips.length; ++i) {
                    if (this.isUsableIp(ips[i])) {
                        DnsRecord record = new DnsRecord();
                        record.domain = domain;
                        record.ip = ips[i];
                        record.fetchTime = System.currentTimeMillis();
                        record.type = "TENCENT";
                        record.netInfo = netInfo;
                        records.add(record);
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromTencentDnsServer, ok, domain=" + domain + ", value=" + record);
                    }
                }
            }
        } catch (Throwable e) {
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromTencentDnsServer, Failed error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each resource is closed separately, so one failing close does not skip the others.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return records;
    }

    /**
     * True only for a well-formed dotted IPv4 address that isDegenerateIp accepts; private and
     * loopback addresses still pass here and are filtered out by isEntryValid.
     */
    private boolean isUsableIp(String ip) {
        return !this.isIpv4Format(ip) ? false : !this.isDegenerateIp(ip);
    }

    // true when the address is malformed or all four parts are equal (e.g. 0.0.0.0)
    private boolean isDegenerateIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return true;
        } else {
            String[] parts = ip.split("\\.");
            if (parts != null && parts.length == 4) {
                String previous = parts[0];
                boolean allSame = true;

                for (int i = 1; i < parts.length; ++i) {
                    if (!StringUtils.isEqual(previous, parts[i])) {
                        allSame = false;
                        break;
                    }

                    previous = parts[i];
                }

                return allSame;
            } else {
                return true;
            }
        }
    }

    /**
     * Flags the private IPv4 ranges 10.x, 172.16 to 172.31 and 192.168 by their octets. Example:
     * first octet 172 with second 20 gives true, with second 32 gives false. Unparseable parts
     * give false.
     */
    private boolean isPrivateIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        } else {
            String[] parts = ip.split("\\.");
            if (parts != null && parts.length == 4) {
                int[] octets;
                try {
                    octets = new int[]{0, 0, 0, 0};

                    for (int i = 0; i < octets.length; ++i) {
                        octets[i] = Integer.valueOf(parts[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (octets[0] == 10) {
                    return true;
                } else if (octets[0] == 172 && 16 <= octets[1] && octets[1] <= 31) {
                    return true;
                } else {
                    return octets[0] == 192 && octets[1] == 168;
                }
            } else {
                return false;
            }
        }
    }

    private boolean isLoopback(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        } else {
            // Matches when the text contains that exact dotted address anywhere in it.
            return ip.contains("127.0.0.1");
        }
    }

    private boolean isIpv4Format(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        } else {
            try {
                return IP_PATTERN.matcher(ip).matches();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Its value is part of every cache key and tags every new record.
     */
    private String getNetInfo() {
        return this.netInfoProvider.getNetworkDescription();
    }

    /**
     * Public entry point: the chosen record's IP, or null when the domain is empty or every source
     * fails.
     */
    @Override
    public String resolve(String domain) {
        DnsRecord record = this.resolveIp(domain);
        return record != null ? record.ip : null;
    }

    /**
     * Looks up the set for the current network and domain, removes every record that fails
     * isEntryValid along the way, then picks among the rest with pickBestEntry. Null when nothing
     * is cached yet, the key has no set, or no record survives.
     */
    DnsRecord getCachedIp(String domain) {
        String netInfo = this.getNetInfo();
        String cacheKey = netInfo + domain;
        DnsRecord result = null;
        synchronized (this.cacheLock) {
            if (this.ipCache == null) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromCache : mIPAddressCache = null, return");
                return null;
            } else {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromCache BEGINS check dns: cacheKey = " + cacheKey);
                HashSet cached = this.ipCache.get(cacheKey);
                String summary = "current cacheKey=" + cacheKey + ": ";
                if (cached != null) {
                    Iterator iterator = cached.iterator();

                    while (iterator.hasNext()) {
                        DnsRecord record = (DnsRecord) iterator.next();
                        // Expired, private or otherwise invalid records leave the cache here, on
                        // read, not when written.
                        if (!this.isEntryValid(record)) {
                            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromCache, " + record + ", is out of date, remove it");
                            iterator.remove();
                        } else {
                            summary = summary + record.ip + ": " + record.failTimes + "; ";
                        }
                    }

                    DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromCache, " + summary);
                    Object[] entries = cached.toArray();
                    int count = entries == null ? 0 : entries.length;
                    if (count > 0) {
                        result = this.pickBestEntry(entries);
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromCache, OK  key=" + cacheKey + ", value=" + result);
                    }
                }

                return result;
            }
        }
    }

    /**
     * Wraps one record in a list so it goes through the same path as a batch.
     */
    void cacheIp(String domain, DnsRecord record) {
        ArrayList<DnsRecord> records = new ArrayList<>();
        records.add(record);
        this.updateCache(domain, records);
    }

    /**
     * Asks the platform resolver for all addresses, skips IPv6 ones, keeps usable IPv4 ones tagged
     * with the network read before the lookup, and returns one at random. Null on failure, on a
     * network change during the lookup, or when none is usable.
     */
    DnsRecord fetchFromSystemDns(String domain) {
        List<DnsRecord> records = new ArrayList<>();

        try {
            String netInfo = this.getNetInfo();
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromSystemDNS, domain=" + domain);
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            if (addresses == null) {
                return null;
            }

            // The description read before the blocking lookup is compared with a fresh read; a
            // change means the answer belongs to another network.
            if (!StringUtils.isEqual(netInfo, this.getNetInfo())) {
                DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "network has changed, before = " + netInfo + ", ignore these ips");
                return null;
            }

            for (int i = 0; i < addresses.length; ++i) {
                InetAddress address = addresses[i];
                // A null element abandons the whole result, including addresses already collected.
                if (address == null) {
                    return null;
                }

                if (address instanceof Inet6Address) {
                    DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache, is ipv6, value=" + address.getHostAddress());
                } else {
                    String hostAddress = address.getHostAddress();
                    if (this.isUsableIp(hostAddress)) {
                        DnsRecord record = new DnsRecord();
                        record.domain = domain;
                        record.ip = hostAddress;
                        record.fetchTime = System.currentTimeMillis();
                        record.type = "SYS";
                        record.ttl = 120000L;
                        record.netInfo = netInfo;
                        DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "updateIPAddressCache, is ipv4, value=" + record);
                        records.add(record);
                    }
                }
            }
        } catch (Throwable e) {
            // An unknown host and other errors are swallowed; any records collected before the
            // error are still used.
            e.printStackTrace();
        }

        if (!records.isEmpty()) {
            int index;
            index = this.random.nextInt(records.size());
            DownloadLog.log("KLEVIN_DOWN::DefaultDNS", "getIPAddressFromSystemDNS, finally return ip = " + records.get(index).ip + ", domain=" + domain);
            return records.get(index);
        } else {
            return null;
        }
    }

    /**
     * Usable for connecting: present, not past its TTL, a well-formed non-degenerate IPv4 address,
     * outside the private ranges, and not containing the loopback text.
     */
    boolean isEntryValid(DnsRecord record) {
        if (record == null) {
            return false;
        } else if (record.isExpired()) {
            return false;
        } else if (this.isUsableIp(record.ip) && !this.isPrivateIp(record.ip) && !this.isLoopback(record.ip)) {
            return true;
        } else {
            return false;
        }
    }
}
