package mtopsdk.mtop.upload.domain;

/**
 * Stand-in for the mtop upload SDK's file description: the local file an upload sends.
 */
public class UploadFileInfo {

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
