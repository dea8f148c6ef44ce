/*
 * Callback contract for a reporter that follows a media request's lifecycle: state, connection,
 * data source, size, retries, errors and release.
 */
package com.renvozo.chaos.reporter.params;

import java.net.InetAddress;
import java.util.List;

public interface ReporterListener {
        /**
         * Message type codes for the type argument of onMessage and onError.
         */
        int TYPE_PREPARE = 1;
        int TYPE_PLAY = 2;
        int TYPE_ERROR = 3;

        void onStateChange(int newState);

        @Deprecated
        void onConnect(String ip, List<InetAddress> cache, int totalCost, String httpMessage, int header, long timeout);

        void onRequestUrl(String url);

        void onOpen();

        void onPrepared();

        void onBufferRange(int videoWidth, int videoHeight);

        void onVideoSize(int width, int height);

        void onDataSource(String dataSource);

        /**
         * Returns the decision on whether to retry, given the error code, the number of retries so
         * far and a duration.
         */
        boolean onRetryDecision(int errorCode, int retryCount, long duration);

        void onRelease();

        void onFinish();

        void onMessage(int type, String msg);

        void onError(int type, String msg);

        void onException(Throwable error);

        void onFileInfo(String fileKey, String fileContent);

        void onFailure(int errorCode, Exception e);

        void onConnectionInfo(String localAddress, String connectType, List<InetAddress> addresses,
                              int remoteAddressCount, String remoteAddress, int remoteResult, long costTime);
    }
