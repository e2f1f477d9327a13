package imagepicker.bean;

import java.io.Serializable;

/** One image: its file name and path. */
public class ImageItem implements Serializable {
    public String name;
    public String path;
}
