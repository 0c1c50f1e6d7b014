/*
 * Lets a byte array be sent as one part of an Apache HttpMime multipart request, reporting the
 * file name, the array length as content length, binary transfer encoding and no charset, and
 * writing the whole array in one call.
 */
package org.fenrenex.gamestore.client;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * ContentBody of bytes
 *
 */
public class ByteArrayBody extends AbstractContentBody
{

    private final String fileName;
    private final byte[] data;

    public ByteArrayBody(String fileName, byte[] data)
    {
        // Defaults the MIME type to application/octet-stream.
        this("application/octet-stream", fileName, data);
    }

    public ByteArrayBody(String mimeType, String fileName, byte[] data)
    {
        super(mimeType);
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException
    {
        stream.write(data);
    }

    @Override
    public String getFilename()
    {
        return fileName;
    }

    @Override
    public long getContentLength()
    {
        return data.length;
    }

    @Override
    public String getTransferEncoding()
    {
        return "binary";
    }

    @Override
    public String getCharset()
    {
        return null;
    }

}
