// Stand-in for the host platform's cluster-wide lock service.
package com.valtarex.mtp.core.lock;

import java.util.concurrent.TimeUnit;

public interface DistributedLockService {
    void lock(String key, long leaseTime, TimeUnit unit);

    boolean tryLock(String key, long waitTime, TimeUnit unit);

    void unlock(String key);
}
