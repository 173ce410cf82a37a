package com.zalrorix.portals_package1376.net.entity;

/**
 * 下载到的一个文件。
 */
public class FileEntity extends BaseEntity {
}
