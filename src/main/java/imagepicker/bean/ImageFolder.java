/*
 * Serializable holder for one image folder: its name, path, cover image and the images it
 * contains. Two folders count as equal when both path and name match, ignoring case.
 */
package imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable{
    public String name;//当前文件夹的名字
    public String path;//当前文件夹的路径
    public ImageItem cover;//文件夹里第一张照片
    public ArrayList<ImageItem> images;//文件夹包含图片

    @Override
    public boolean equals(Object o) {
        try {
            // A non-ImageFolder argument makes this cast throw ClassCastException, which is caught
            // and printed, and the result falls back to identity equality.
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path)&&this.name.equalsIgnoreCase(other.name);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
