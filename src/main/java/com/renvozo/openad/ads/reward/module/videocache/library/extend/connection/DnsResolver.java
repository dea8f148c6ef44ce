/*
 * Resolves a hostname to addresses. The SYSTEM instance wraps InetAddress.getAllByName and turns a
 * null hostname or a platform NullPointerException into an UnknownHostException. It rethrows that
 * exception unchecked, so lookup needs no throws clause, yet callers can still receive an
 * UnknownHostException.
 */
package com.renvozo.openad.ads.reward.module.videocache.library.extend.connection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public interface DnsResolver {

    /**
     * A DNS resolver that uses the system default.
     */
    DnsResolver SYSTEM = new DnsResolver() {
        @Override
        public List<InetAddress> lookup(String hostname) {
            try {
                // A null hostname is reported as a lookup failure rather than reaching
                // getAllByName.
                if (hostname == null) throw new UnknownHostException("hostname == null");
                try {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                } catch (NullPointerException e) {
                    UnknownHostException unknownHostException =
                            new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                    unknownHostException.initCause(e);
                    throw unknownHostException;
                }
            } catch (UnknownHostException e) {
                // The declared RuntimeException return is never reached; the throw only satisfies
                // the compiler while the checked exception escapes as is.
                throw this.<RuntimeException>sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    List<InetAddress> lookup(String hostname);

}
