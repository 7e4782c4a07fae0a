package ru.zendanor.next;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int app_icon = 2131165185;

    public static int splash_first_frame = 2131165289;

    public static int tv_banner = 2131165290;

    private drawable() {
    }
  }

  public static final class string {
    public static int app_name = 2131558401;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_ZendanorNext = 2131623989;

    public static int Theme_ZendanorNext_Splash = 2131623990;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131755008;

    public static int network_security_config = 2131755009;

    private xml() {
    }
  }
}
