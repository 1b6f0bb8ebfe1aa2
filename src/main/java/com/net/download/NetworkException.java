package com.net.download;

import java.io.IOException;

/**
 * 网络连接异常
 */
public final class NetworkException extends IOException {
}
