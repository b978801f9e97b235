package kr.co.jalrelin.lib.common.util;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * 파일 이름 유틸 클래스
 */

public class FilenameUtil implements Serializable
{
    /**
     * The static upload name below is shared by every caller and thread; the last call to
     * setUploadFileName wins.
     */
    private static final long serialVersionUID = 7137439375766193563L;

    public static final char SEP_PATH = File.separatorChar;

    public static final char SEP_EXTENSION = '.';

    // 업로드 파일명 썸네일 정보 관련
    private static String uploadThumbnailName = "";  // 파일명 정보

    private String mFullPath;
    private char mPathSeparator;
    private char mExtensionSeparator;

    private String mDirPath = "";
    private String mFileName = "";
    private String mFileExt = "";

    // 업로드 파일명 Set
    public static void setUploadFileName( String uploadFileName )
    {
        // Stores the value as given, so null can be stored and later returned.
        uploadThumbnailName = uploadFileName;

    }

    // 업로드 파일명 Get
    public static String getUploadFileName()
    {
        return uploadThumbnailName;
    }


    /**
     * 전체 경로를 경로, 파일명, 확장자로 분리한다.(mDirPath, mFileName, mFileExt)
     * @param fullPath 파일 경로 + 이름 + 확장자
     * @param pathSeparator separator
     * @param extSeparator separator
     */

    public FilenameUtil( String fullPath, char pathSeparator, char extSeparator )
    {
        this.mFullPath = fullPath;
        this.mPathSeparator = pathSeparator;
        this.mExtensionSeparator = extSeparator;

        this.extract();
    }

    // 파라미터로 받은 전체 경로 정보를 path, filename, extension 부분으로 분리
    private void extract()
    {
        try
        {
            // pathPos is the index of the last path separator, or -1 when there is no directory
            // part.
            int pathPos = mFullPath.lastIndexOf( mPathSeparator );

            int extPos = mFullPath.lastIndexOf( mExtensionSeparator );

            if( pathPos < 0 )
            {
                mDirPath = "";
            }
            else
            {
                // The directory part keeps its trailing separator. For example, "/a/b/c.txt" with
                // '/' and '.' gives "/a/b/", "c" and "txt".
                mDirPath = mFullPath.substring( 0, pathPos + 1 );
            }
            
            // 확장자 구분자가 경로 구분자보다 앞에 있으면 확장자가 없는 것으로 본다.
            if( extPos < 0 || extPos < pathPos )
            {
                // This also covers a dot that is only in a directory name. For example, "/a.b/c"
                // gives the name "c" and no extension.
                mFileName = mFullPath.substring( pathPos + 1 );
                mFileExt = "";
            }
            else
            {
                // A leading dot yields an empty name. For example, ".profile" gives the name ""
                // and the extension "profile", and "a." gives "a" and "".
                mFileName = mFullPath.substring( pathPos + 1, extPos );
                mFileExt = mFullPath.substring( extPos + 1 );
            }

            if( mDirPath == null ) mDirPath = "";
            if( mFileName == null ) mFileName = "";
            if( mFileExt == null ) mFileExt = "";
        }
        catch( Exception e )
        {
            // A null full path ends up here. The fields then keep their empty initial values or
            // whatever was set before the failure.
            LogUtil.error("extract, Exception", e) ;

            if( mDirPath == null ) mDirPath = "";
            if( mFileName == null ) mFileName = "";
            if( mFileExt == null ) mFileExt = "";
        }
    }

    public String getFilePath()
    {
        return mDirPath;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getFileExt()
    {
        return mFileExt;
    }

    /**
     * 랜덤이름 파일 생성
     * @param prefix 앞에 붙는 문자열("_"로 연결)
     * @param postfix 뒤에 붙는 문자열("_"로 연결)
     * @param ext 확장자
     *
     * @return 생성된 랜덤이름 파일명
     */

    public static String getTmpFileName( String prefix, String postfix, String ext )
    {
        String _prefix = "";
        String _postfix = "";

        if( prefix != null && prefix.length() > 0 )
        {
            _prefix = prefix + "_";
        }

        if( postfix != null && postfix.length() > 0 )
        {
            _postfix = "_" + postfix;
        }

        // ext must not be null. An empty ext leaves out the dot, so prefix "img", postfix "s" and
        // ext "jpg" give "img_<uuid>_s.jpg".
        return ext.length() > 0 ? String.format( "%s%s%s.%s", _prefix, UUID.randomUUID().toString(), _postfix, ext ) : String.format( "%s%s%s", _prefix, UUID.randomUUID().toString(), _postfix ) ;
    }

    public String getFileNameWithFileExt()
    {
        // This always joins with '.', whatever extension separator was passed in. A name with no
        // extension comes back alone, and an extension with no name comes back as ".ext".
        return mFileName.length() > 0 && mFileExt.length() > 0 ? mFileName + "." + mFileExt : mFileExt.length() > 0 ? "." + mFileExt : mFileName;
    }

    @Override
    public String toString()
    {
        return "FilenameUtil{" +
                "mFullPath='" + mFullPath + '\'' +
                ", mPathSeparator=" + mPathSeparator +
                ", mExtensionSeparator=" + mExtensionSeparator +
                ", mDirPath='" + mDirPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFileExt='" + mFileExt + '\'' +
                '}';
    }
}
