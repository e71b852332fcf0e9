package fr.lorvetor.openmap.dataStorage;

import fr.lorvetor.openmap.util.ImageExporter;

import javax.swing.Action;

/**
 * The thread that export the image displayed on the map for each step of the
 * animation.
 *
 */
class Exporter extends Thread {

    /** The file name */
    private String fileName = "AnimationExport-";

    /** The index */
    private int index = 0;

    /** The action to do at each step */
    private Action action;

    /** Where to export the file */
    private String folder;

    /**
     * Says if the thread is finished
     */
    private boolean end;

    private ImageExporter.ImageType type;

    public Exporter(String folder, Action action, ImageExporter.ImageType type) {
        this.action = action;
        this.folder = folder;
        this.type = type;
    }

    @Override
    public void run() {
        while (!end) {
            // The folder is concatenated as is, so it must end with a separator. For example,
            // folder "out/", index 3 and type PNG give "out/AnimationExport-3.png".
            ImageExporter.exportInFile(folder + fileName + index + "." + type.toString().toLowerCase(), type);
            index++;
            // The action runs with a null event after each export and advances the animation by
            // one step.
            action.actionPerformed(null);
        }
    }

    public synchronized void stopThread() {
        this.end = true;
    }
}
