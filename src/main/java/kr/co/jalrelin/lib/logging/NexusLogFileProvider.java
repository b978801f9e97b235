package kr.co.jalrelin.lib.logging;

import androidx.core.content.FileProvider;

/**
 * 로그 첨부를 위해서 FileProvider로 사용할 클래스
 */
public class NexusLogFileProvider extends FileProvider {
}
