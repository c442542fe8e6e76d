package app.widget;

/**
 * Markdown 链接格式无效
 */
public class InvalidLinkException extends RuntimeException { }
