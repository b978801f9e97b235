package kr.co.jalrelin.lib.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * LOG 유틸
 */
public class LogUtil
{
    private static final int MB = 1024 * 1024; // 1MB

    private static String TAG = "LogUtil"; // 기본 tag

    // application에서 설정된 로그 설정을 따라가도록  처리
    private static Logger LOGGER = null;
    private static boolean IS_PRINT_LOG = true; // 로그 출력 여부
    private static boolean IS_SAVE_LOG_FILE = false; // 로그 파일 저장 여부
    private static File SAVE_LOG_FILE = null; // 로그 저장 파일
    /**
     * All settings are static and shared by every caller. Console output and file output are
     * switched independently.
     */
    private static long LOG_MAX_SIZE = 5 * MB; // 로그 파일 최대 저장 (5MB)

    /**
     * 라이브러리 로그 설정
     * @param isPrintLog 로그 출력 여부.
     * @param tag 로그 tag
     * @param logger slf4j 로거
     */
    public static void setConfig( boolean isPrintLog, String tag, Logger logger)
    {
        // A null or empty tag is rejected, and the previous settings are left unchanged.
        if( TextUtils.isEmpty(tag) )
        {
            throw new NullPointerException("LogUtil, setConfig, tag is empty.");
        }

        IS_PRINT_LOG = isPrintLog;
        TAG = tag;
        LOGGER = logger;
    }

    /**
     * 라이브러리 로그 설정
     * @param isPrintLog 로그 출력 여부.
     * @param tag 로그 tag
     */
    public static void setConfig( boolean isPrintLog, String tag)
    {
        // With no slf4j logger, output goes to the Android log.
        setConfig( isPrintLog, tag, null);
    }

    /**
     * 로그 파일 설정
     * @param logFile 로그 파일
     * @param logMaxSize 로그 최대 파일 사이즈(MB 단위)
     * @return 파일 설정 성공 여부
     */
    public static boolean setSaveLogFile( File logFile, int logMaxSize )
    {
        // 파라미터 체크
        if( SAVE_LOG_FILE != null )
        {
            // 1회이상 설정된경우 별도로 재설정 불가능.
            Log.e(TAG, "setSaveLogFile, SAVE_LOG_FILE is not null, Do not set file.");
            return false;
        }

        // The file must already exist as a regular file; it is not created here.
        if( logFile != null && logFile.exists() && logFile.isFile() )
        {
            Log.d(TAG, "setSaveLogFile, file set success.");
            SAVE_LOG_FILE = logFile;
            IS_SAVE_LOG_FILE = true;

            // Size is given in MB and clamped to 1 through 5. Values of 0 or less and values above
            // 5 both become 5 MB, while 3 becomes 3,145,728 bytes.
            if( logMaxSize <= 0 )
            {
                LOG_MAX_SIZE = 5 * MB;
            }
            else
            {
                // 5MB 이상으로 설정 불가능하도록 한다.
                if( logMaxSize > 5 )
                {
                    LOG_MAX_SIZE = 5 * MB;
                }
                else
                {
                    LOG_MAX_SIZE = logMaxSize * MB;
                }
            }

            return true;
        }
        else
        {
            // 미설정or 예외 상황에서는 잘못된 파일로 기록하지 않는다.
            Log.e(TAG, "setSaveLogFile, file set fail.");

            return false;
        }
    }


    public static void debug( String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.d(TAG, message);
            }
            else
            {
                LOGGER.debug( TAG + ", " + message);
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "DEBUG", TAG + ", " + message );
        }
    }

    public static void info( String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.i(TAG, message);
            }
            else
            {
                LOGGER.info( TAG + ", " + message);
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "INFO", TAG + ", " + message );
        }
    }

    public static void error( String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.e(TAG, message);
            }
            else
            {
                LOGGER.error( TAG + ", " + message);
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "ERROR", TAG + ", " + message );
        }
    }

    public static void error( String message, Throwable e )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.e(TAG, message, e );
            }
            else
            {
                LOGGER.error( TAG + ", " + message, e );
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            // Only e.toString() reaches the file, not the stack trace.
            appendLibLog( "ERROR", TAG + ", " + message + ", " + e.toString() );
        }
    }

    /**
     * Writes to the console even when console output is turned off.
     */
    public static void infoForce( String message )
    {
        if( LOGGER == null )
        {
            Log.i(TAG, message);
        }
        else
        {
            LOGGER.info( TAG + ", " + message);
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "INFO", TAG + ", " + message );
        }
    }

    /**
     * 앱 라이프사이클 로그용
     * @param message 로그
     */
    public static void lifeCycle( String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.i(TAG, "[life cycle], " + message);
            }
            else
            {
                LOGGER.info(TAG + ", [life cycle], " + message );
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "INFO", TAG + ", [life cycle], " + message );
        }
    }

    /**
     * 사용자 이벤트 로그(사용자 입력, 버튼 클릭...)
     * @param message 로그
     */
    public static void userEvent(String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.i(TAG, "[user event], " + message );
            }
            else
            {
                LOGGER.info( TAG + ", [user event], " + message );
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "INFO", TAG + ", [user event], " + message );
        }
    }


    /**
     * 메소드 진입시 사용(debug 단계로 정의함)
     * @param message 로그
     */
    public static void methodEntry( String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.d( TAG, "---> " + message );
            }
            else
            {
                LOGGER.debug( TAG + ", ---> " + message );
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            // This is printed at debug level, but written to the file as INFO.
            appendLibLog( "INFO", TAG + ", ---> " + message );
        }
    }

    /**
     * 메소드 종료시 사용(debug 단계로 정의함)
     * @param message 로그
     */
    public static void methodExit(String message )
    {
        if( IS_PRINT_LOG )
        {
            if( LOGGER == null )
            {
                Log.d( TAG, "<--- " + message );
            }
            else
            {
                LOGGER.debug( TAG + ", <--- " + message );
            }
        }

        if( IS_SAVE_LOG_FILE )
        {
            appendLibLog( "INFO", TAG + ", <--- " + message );
        }
    }

    /**
     * 로그 파일에 기록
     * @param type 로그 타입
     * @param message 로그 처리할 메세지
     */
    private synchronized static void appendLibLog( final String type, final String message )
    {
        // Synchronized on the class so that appends and the trimming below never interleave.
        // The file is opened in append mode on every call, and closed even when a write fails.
        try ( BufferedWriter bw = new BufferedWriter( new FileWriter( SAVE_LOG_FILE, true ) ) )
        {
            bw.append( DateUtil.getLocalDateTime( "yyyy-MM-dd HH:mm:ss.SSS" ) );
            bw.append( " " ); // 공백
            bw.append( type );
            bw.append( "  " ); // logcat 형태에 맞추어서 type 출력 후 공백 2개
            bw.append( message );
            bw.newLine();
        }
        catch ( IOException ioe )
        {
            ioe.printStackTrace();
        }

        // 로그 사이즈 확인 및 로그 데이터 처리
        long logFileLength = FileUtil.getFileLength( SAVE_LOG_FILE );

        // 로그 파일 사이즈가 최대 크기 이상이면 앞쪽 70% 줄을 버리고 나머지만 남긴다.
        if( LOG_MAX_SIZE <= logFileLength )
        {
            // Keeps the newest 30% of lines. Division happens first, so 95 lines skip 95/10*7 = 63
            // and keep 32. Under 10 lines, nothing is dropped, but the file is still rewritten.
            long pos = FileUtil.getFileLines( SAVE_LOG_FILE ) / 10 * 7;

            try ( BufferedReader br = new BufferedReader(new FileReader( SAVE_LOG_FILE ) ) )
            {
                for(long i=0; i<pos; i++ )
                {
                    br.readLine();
                }

                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = br.readLine())!= null)
                {
                    sb.append(line);
                    // Line endings are rewritten as \r\n, whatever newLine() wrote.
                    sb.append("\r\n");
                }

                // The remainder is fully buffered before this FileWriter truncates the file.
                try ( FileWriter fw = new FileWriter( SAVE_LOG_FILE ) )
                {
                    fw.write( sb.toString() );
                }
            }
            catch ( Exception e )
            {
                Log.e( TAG, "appendLibLog, Exception", e );
            }
        }
    }
}
