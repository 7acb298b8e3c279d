// Stand-in for the host platform's multipart file over a temporary file, deleted once it is consumed.
package com.valtarex.mtp.core.filemanager.model;

import org.springframework.util.MimeType;
import org.springframework.web.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class DiscardableMultipartFile implements MultipartFile {
    private final Path file;
    private final MimeType contentType;

    public DiscardableMultipartFile(Path file, MimeType contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public String getName() {
        return file.getFileName().toString();
    }

    @Override
    public String getOriginalFilename() {
        return getName();
    }

    @Override
    public String getContentType() {
        return contentType.toString();
    }

    @Override
    public boolean isEmpty() {
        return getSize() == 0;
    }

    @Override
    public long getSize() {
        return file.toFile().length();
    }

    @Override
    public byte[] getBytes() throws IOException {
        return Files.readAllBytes(file);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return Files.newInputStream(file);
    }

    @Override
    public void transferTo(File dest) throws IOException {
        Files.move(file, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
