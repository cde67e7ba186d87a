/*
 * Lists the pack files found in PackManager's pack folder on the left and shows the chosen pack's
 * icon, name, version, author and wrapped description in a panel on the right, with install,
 * uninstall, delete, open-folder and settings buttons. Files dropped onto the screen are copied or
 * repacked into that folder as ".simupack" archives in a CompletableFuture task. Each task reports
 * back through Minecraft.execute, either with refreshPacks, which rebuilds the list and clears the
 * selection, or by marking an entry failed and queuing text in errorMessages. The render method
 * takes one queued message per frame and opens ErrorDialogScreen, while a click on the description
 * opens DescriptionDetailScreen; both dialogs switch back to this screen.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.manager.FileHandler;
import com.welnedor.simupack.manager.PackManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class PackManagerScreen extends Screen {
	
	/**
	 * Screen that m_7379_ switches back to.
	 */
	private final Screen parent;
	private PackList packList;
	private Button installButton;
	private Button uninstallButton;
	private Button deleteButton;
	private Button openFolderButton;
	private Button settingsButton;
	/**
	 * Listings last read from PackManager; refreshPacks replaces the whole list rather than
	 * editing it.
	 */
	private List<PackManager.PackListing> packs;
	/**
	 * Listing of the entry picked in packList, set through PackList.m_6987_ and cleared by
	 * refreshPacks; button states and the info panel are derived from it.
	 */
	private PackManager.PackListing selected;
	/**
	 * Set by a first click on the delete button so that a second click deletes;
	 * exitDeleteConfirmMode clears it when another button is pressed, the selection changes or the
	 * list is refreshed.
	 */
	private boolean deleteConfirmMode = false;
	
	/**
	 * Share of the width left after 60 pixels of margins that goes to the list; the info panel
	 * gets the remainder.
	 */
	private static final float LIST_WIDTH_RATIO = 0.6f;
	private int listX, listY, listWidth, listHeight;
	private int infoX, infoY, infoWidth, infoHeight;
	
	/**
	 * Texture ids keyed by pack file name, so each icon is read and uploaded once; only successful
	 * loads are stored, so a pack without an icon is looked up again each time the panel is drawn.
	 */
	private final Map<String, ResourceLocation> iconCache = new HashMap<>();
	
	/**
	 * Bounds {x1, y1, x2, y2} of the description drawn in the last frame, written by
	 * renderInfoPanel and read by the mouse handler; null when no description is shown.
	 */
	private int[] descriptionClickArea = null;
	/**
	 * Full description matching descriptionClickArea, passed whole to DescriptionDetailScreen.
	 */
	private String fullDescription = null;
	private boolean descriptionIsTruncated = false;
	
	/**
	 * Concurrent queue of message text; offers are posted through Minecraft.execute and the render
	 * method takes at most one per frame.
	 */
	private final ConcurrentLinkedQueue<String> errorMessages = new ConcurrentLinkedQueue<>();
	
	public PackManagerScreen(Screen parent) {
		super(Component.m_237115_("simupack.gui.title"));
		this.parent = parent;
	}
	
	@Override
	protected void m_7856_() {
		super.m_7856_();
		
		// Example with f_96543_ = 400 and f_96544_ = 300: listWidth = (400 - 60) * 0.6 = 204,
		// listHeight = 205, infoX = 20 + 204 + 20 = 244 and infoWidth = 400 - 244 - 20 = 136. This
		// leaves 20-pixel gaps at the sides and between the panels, 45 pixels above for the title
		// and 50 below for the buttons.
		listX = 20;
		listY = 45;
		listWidth = (int)((this.f_96543_ - 60) * LIST_WIDTH_RATIO);
		listHeight = this.f_96544_ - 95;
		
		infoX = listX + listWidth + 20;
		infoY = listY;
		infoWidth = this.f_96543_ - infoX - 20;
		infoHeight = listHeight;
		
		// Entries are 28 pixels tall between rows listY and listY + listHeight; the x position is
		// set on the next line.
		packList = new PackList(listWidth, listHeight, listY, listY + listHeight, 28);
		packList.m_93507_(listX);
		this.m_7787_(packList);
		
		// packList must exist before this call; the buttons do not yet, which is why refreshPacks
		// skips updateButtonStates while installButton is null.
		refreshPacks();
		
		int buttonWidth = 80;
		int buttonSpacing = 5;
		// Four 80-pixel buttons with three 5-pixel gaps make 335 pixels, centred: at a width of
		// 400, startX = (400 - 335) / 2 = 32.
		int totalButtonWidth = buttonWidth * 4 + buttonSpacing * 3;
		int startX = (this.f_96543_ - totalButtonWidth) / 2;
		int y = this.f_96544_ - 30;
		
		// Install goes through the conflict check, which may open ConflictResolutionScreen before
		// anything is written.
		installButton = Button.m_253074_(Component.m_237115_("simupack.gui.install"), b -> {
			exitDeleteConfirmMode();
			installWithConflictCheck();
		})
			.m_252794_(startX, y)
			.m_253046_(buttonWidth, 20)
			.m_253136_();
		
		uninstallButton = Button.m_253074_(Component.m_237115_("simupack.gui.uninstall"), b -> {
			exitDeleteConfirmMode();
			uninstallSelected();
		})
			.m_252794_(startX + buttonWidth + buttonSpacing, y)
			.m_253046_(buttonWidth, 20)
			.m_253136_();
		
		// The first click only arms confirm mode and relabels the button. The second click
		// deletes, and because the flag is still set, exitDeleteConfirmMode then restores the
		// label.
		deleteButton = Button.m_253074_(Component.m_237115_("simupack.gui.delete"), b -> {
			if (deleteConfirmMode) {
				deleteSelected();
				exitDeleteConfirmMode();
			} else {
				deleteConfirmMode = true;
				b.m_93666_(Component.m_237115_("simupack.gui.delete_confirm"));
			}
		})
			.m_252794_(startX + (buttonWidth + buttonSpacing) * 2, y)
			.m_253046_(buttonWidth, 20)
			.m_253136_();
		
		openFolderButton = Button.m_253074_(Component.m_237115_("simupack.gui.open_folder"), b -> {
			exitDeleteConfirmMode();
			openFolder();
		})
			.m_252794_(startX + (buttonWidth + buttonSpacing) * 3, y)
			.m_253046_(buttonWidth, 20)
			.m_253136_();
		
		this.m_142416_(installButton);
		this.m_142416_(uninstallButton);
		this.m_142416_(deleteButton);
		this.m_142416_(openFolderButton);
		
		// 20-pixel square placed 30 pixels from the right edge and 5 from the top.
		settingsButton = Button.m_253074_(Component.m_237113_("⚙"), b -> {
			exitDeleteConfirmMode();
			openSettings();
		})
			.m_252794_(this.f_96543_ - 30, 5)
			.m_253046_(20, 20)
			.m_253136_();
		this.m_142416_(settingsButton);
		
		// refreshPacks has cleared the selection, so this disables install, uninstall and delete
		// until an entry is picked.
		updateButtonStates();
	}
	
	/**
	 * Takes the dropped paths and does the copying in CompletableFuture.runAsync. Each file is
	 * handled on its own, so one failing file does not stop the rest.
	 */
	@Override
	public void m_7400_(List<Path> files) {
		super.m_7400_(files);
		
		CompletableFuture.runAsync(() -> {
			Path packFolder = PackManager.getInstance().getPackFolder();
			List<String> errors = new ArrayList<>();
			
			// A false result means the path matched no pack layout and gets a fixed message; an
			// exception adds its own message. All errors end up in one combined report.
			for (Path file : files) {
				try {
					boolean success = processDroppedFile(file, packFolder);
					if (!success) {
						errors.add(file.getFileName().toString() + ": 无法识别为有效的拓展包");
					}
				} catch (Exception e) {
					SimuPackMod.LOGGER.error("Failed to process dropped file: " + file, e);
					errors.add(file.getFileName().toString() + ": " + e.getMessage());
				}
			}
			
			// The report is a translated header followed by one bulleted line per failed file,
			// queued as a single dialog message.
			if (!errors.isEmpty()) {
				StringBuilder msg = new StringBuilder();
				msg.append(Component.m_237115_("simupack.gui.pack_manager.import_failed").getString()).append("\n");
				for (String error : errors) {
					msg.append("• ").append(error).append("\n");
				}
				String finalMsg = msg.toString();
				Minecraft.m_91087_().execute(() -> {
					errorMessages.offer(finalMsg);
				});
			}
			
			// The refresh is posted even when some files failed, so successful imports still
			// appear; it is posted after the error task, so it runs after the message has been
			// queued.
			Minecraft.m_91087_().execute(() -> refreshPacks());
		});
	}
	
	/**
	 * ".simupack" files are copied as they are. A ".zip" is copied under a ".simupack" name when
	 * metadata.json is at its root, and otherwise repacked by tryFixNestedZip. A folder is zipped
	 * when it holds metadata.json directly, or when exactly one of its direct child folders does.
	 * Anything else returns false, including a folder with zero or several such children. A target
	 * file with the same name is overwritten.
	 */
	private boolean processDroppedFile(Path source, Path packFolder) throws IOException {
		String fileName = source.getFileName().toString();
		
		if (fileName.endsWith(".simupack")) {
			Path target = packFolder.resolve(fileName);
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} else if (fileName.endsWith(".zip")) {
			// Replaces the last four characters, so "forest.zip" becomes "forest.simupack".
			String newName = fileName.substring(0, fileName.length() - 4) + ".simupack";
			Path target = packFolder.resolve(newName);
			
			if (isValidPackZip(source)) {
				Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				return true;
			} else {
				// tryFixNestedZip names its output after the folder that holds the shallowest
				// metadata.json, not after the zip file.
				Path fixedZip = tryFixNestedZip(source, packFolder);
				return fixedZip != null;
			}
		} else if (Files.isDirectory(source)) {
			// metadata.json directly inside the folder makes it a pack root; the folder name plus
			// ".simupack" becomes the archive name.
			Path metadataFile = source.resolve("metadata.json");
			if (Files.exists(metadataFile)) {
				String packName = fileName;
				if (!packName.endsWith(".simupack")) {
					packName += ".simupack";
				}
				Path target = packFolder.resolve(packName);
				zipFolder(source, target);
				return true;
			}
			
			Path[] subDirs;
			// Files.list holds a directory handle open, so try-with-resources closes the stream
			// once the array is built.
			try (Stream<Path> children = Files.list(source)) {
				subDirs = children
					.filter(Files::isDirectory)
					.filter(p -> Files.exists(p.resolve("metadata.json")))
					.toArray(Path[]::new);
			}
			
			// Only a single match is accepted, so a folder that wraps several packs is rejected
			// instead of one of them being picked.
			if (subDirs.length == 1) {
				String packName = subDirs[0].getFileName().toString();
				if (!packName.endsWith(".simupack")) {
					packName += ".simupack";
				}
				Path target = packFolder.resolve(packName);
				zipFolder(subDirs[0], target);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True only when some entry is named exactly "metadata.json", meaning it sits at the archive
	 * root. An archive that cannot be read is logged and counts as not valid.
	 */
	private boolean isValidPackZip(Path zipPath) {
		try (ZipFile zipFile = new ZipFile(zipPath.toFile())) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.equals("metadata.json")) {
					return true;
				}
			}
		} catch (IOException e) {
			SimuPackMod.LOGGER.error("Failed to check zip file: " + zipPath, e);
		}
		return false;
	}
	
	/**
	 * Handles a zip whose pack sits inside a subfolder. The shallowest metadata.json marks the
	 * pack root, and every entry under that root is written to a new archive with the root prefix
	 * stripped. Returns the path written, or null when there is no match or the shallowest match
	 * has no folder.
	 */
	private Path tryFixNestedZip(Path zipPath, Path packFolder) throws IOException {
		try (ZipFile zipFile = new ZipFile(zipPath.toFile())) {
			List<String> metadataPaths = new ArrayList<>();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (name.endsWith("metadata.json") && !entry.isDirectory()) {
					metadataPaths.add(name);
				}
			}
			
			if (metadataPaths.isEmpty()) {
				return null;
			}
			
			String metadataPath = metadataPaths.get(0);
			// Depth is the number of "/"-separated parts, and a tie keeps the earlier entry:
			// "a/b/metadata.json" (3 parts) beats "a/b/c/metadata.json" (4).
			for (String path : metadataPaths) {
				if (path.split("/").length < metadataPath.split("/").length) {
					metadataPath = path;
				}
			}
			
			int lastSlashIndex = metadataPath.lastIndexOf('/');
			// A match with no slash has no folder to strip, so nothing is repacked.
			if (lastSlashIndex == -1) {
				return null;
			}
			
			// Example: "outer/forest/metadata.json" gives packRoot "outer/forest" and packName
			// "forest", written as "forest.simupack".
			String packRoot = metadataPath.substring(0, lastSlashIndex);
			
			int lastFolderSlash = packRoot.lastIndexOf('/');
			String packName;
			if (lastFolderSlash == -1) {
				packName = packRoot;
			} else {
				packName = packRoot.substring(lastFolderSlash + 1);
			}
			
			if (!packName.endsWith(".simupack")) {
				packName += ".simupack";
			}
			
			Path target = packFolder.resolve(packName);
			
			// Writing through a FileOutputStream replaces any existing archive with that name in
			// the pack folder.
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target.toFile()))) {
				entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					
					// Entries outside packRoot, such as a sibling folder, are left out. The folder
					// entry "outer/forest/" passes startsWith but reduces to an empty name, which
					// the check below skips.
					if (name.startsWith(packRoot + "/") || name.equals(packRoot)) {
						if (name.equals(packRoot)) {
							continue;
						}
						// Example: "outer/forest/data/a.json" becomes "data/a.json". Folder
						// entries keep their trailing slash and get no data.
						String newName = name.substring(packRoot.length() + 1);
						
						if (newName.isEmpty()) {
							continue;
						}
						
						ZipEntry newEntry = new ZipEntry(newName);
						zos.putNextEntry(newEntry);
						
						if (!entry.isDirectory()) {
							try (InputStream is = zipFile.getInputStream(entry)) {
								is.transferTo(zos);
							}
						}
						
						zos.closeEntry();
					}
				}
			}
			
			return target;
		}
	}
	
	/**
	 * Walks everything under source and writes it into a new zip at target, naming each entry
	 * relative to source. Backslashes are replaced with "/", so the names follow the "/" layout
	 * that the zip checks above rely on.
	 */
	private void zipFolder(Path source, Path target) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target.toFile()));
			 Stream<Path> paths = Files.walk(source)) {
			paths.forEach(path -> {
				try {
					String zipEntryName = source.relativize(path).toString().replace("\\", "/");
					
					if (Files.isDirectory(path)) {
						// The walk starts with source itself, whose relative name is empty, so it
						// gets no entry.
						if (zipEntryName.isEmpty()) {
							return;
						}
						// A trailing "/" marks the entry as a folder, which also keeps empty
						// folders in the archive.
						zos.putNextEntry(new ZipEntry(zipEntryName + "/"));
						zos.closeEntry();
					} else {
						zos.putNextEntry(new ZipEntry(zipEntryName));
						Files.copy(path, zos);
						zos.closeEntry();
					}
				} catch (IOException e) {
					SimuPackMod.LOGGER.error("Failed to zip file: " + path, e);
				}
			});
		}
	}
	
	/**
	 * Does nothing unless confirm mode is armed, so any action can call it to disarm the delete
	 * button and restore its label.
	 */
	private void exitDeleteConfirmMode() {
		if (deleteConfirmMode) {
			deleteConfirmMode = false;
			deleteButton.m_93666_(Component.m_237115_("simupack.gui.delete"));
		}
	}
	
	private void openSettings() {
		Minecraft.m_91087_().m_91152_(new SettingScreen(this));
	}
	
	/**
	 * Rereads the listings, treating an IOException as an empty list, and rebuilds packList.
	 * Background tasks post this call through Minecraft.execute rather than calling it directly.
	 */
	private void refreshPacks() {
		try {
			packs = PackManager.getInstance().listAvailablePacks();
		} catch (IOException e) {
			packs = List.of();
		}
		packList.updateEntries(packs);
		// The rebuilt list has no selection, so the screen drops its listing and its description
		// area too; the first layout pass runs this before the buttons exist.
		selected = null;
		descriptionClickArea = null;
		if (installButton != null) updateButtonStates();
		exitDeleteConfirmMode();
	}
	
	/**
	 * Installs with no conflict prompt. checkConflicts still runs first and its result is ignored,
	 * so an exception it throws still stops the install and marks the entry failed.
	 */
	private void installSelected() {
		if (selected == null) return;
		final PackManager.PackListing current = selected;
		CompletableFuture.runAsync(() -> {
			try {
				PackManager.getInstance().checkConflicts(current.fileName);
				PackManager.getInstance().installPack(current.fileName, null, false);
				Minecraft.m_91087_().execute(() -> refreshPacks());
			} catch (Exception e) {
				SimuPackMod.LOGGER.error("Failed to install pack: " + current.fileName, e);
				final String errorMsg = Component.m_237110_("simupack.gui.pack_manager.install_failed",
					current.fileName, e.getMessage()).getString();
				Minecraft.m_91087_().execute(() -> {
					packList.setEntryFailed(current);
					errorMessages.offer(errorMsg);
				});
			}
		});
	}
	
	/**
	 * Copies selected into a final local so later selection changes cannot affect the task. If
	 * conflicts are found, the conflict screen is opened on the client thread and its choice leads
	 * to installWithOption; if there are none, installPack runs directly with replaceConflicts
	 * false.
	 */
	private void installWithConflictCheck() {
		if (selected == null) return;
		final PackManager.PackListing current = selected;
		
		CompletableFuture.runAsync(() -> {
			try {
				FileHandler.CopyResult result = PackManager.getInstance().checkConflicts(current.fileName);
				
				if (!result.conflicts.isEmpty()) {
					Minecraft.m_91087_().execute(() -> {
						ConflictResolutionScreen conflictScreen = new ConflictResolutionScreen(
							PackManagerScreen.this,
							current.fileName,
							result.conflicts,
							option -> {
								// REPLACE installs with replaceConflicts true and KEEP_OLD with
								// false; any other option installs nothing and leaves the conflict
								// screen to handle navigation.
								switch (option) {
									case REPLACE -> installWithOption(current, true);
									case KEEP_OLD -> installWithOption(current, false);
									default -> {}
								}
							}
						);
						Minecraft.m_91087_().m_91152_(conflictScreen);
					});
				} else {
					PackManager.getInstance().installPack(current.fileName, null, false);
					Minecraft.m_91087_().execute(() -> refreshPacks());
				}
			} catch (Exception e) {
				SimuPackMod.LOGGER.error("Failed to check conflicts: " + current.fileName, e);
				final String errorMsg = Component.m_237110_("simupack.gui.pack_manager.install_failed",
					current.fileName, e.getMessage()).getString();
				Minecraft.m_91087_().execute(() -> {
					packList.setEntryFailed(current);
					errorMessages.offer(errorMsg);
				});
			}
		});
	}
	
	/**
	 * Installs using the conflict choice; success and failure are handled the same way as in the
	 * other install paths.
	 */
	private void installWithOption(PackManager.PackListing pack, boolean replaceConflicts) {
		CompletableFuture.runAsync(() -> {
			try {
				PackManager.getInstance().installPack(pack.fileName, null, replaceConflicts);
				Minecraft.m_91087_().execute(() -> refreshPacks());
			} catch (Exception e) {
				SimuPackMod.LOGGER.error("Failed to install pack: " + pack.fileName, e);
				final String errorMsg = Component.m_237110_("simupack.gui.pack_manager.install_failed",
					pack.fileName, e.getMessage()).getString();
				Minecraft.m_91087_().execute(() -> {
					packList.setEntryFailed(pack);
					errorMessages.offer(errorMsg);
				});
			}
		});
	}
	
	private void uninstallSelected() {
		if (selected == null) return;
		final PackManager.PackListing current = selected;
		CompletableFuture.runAsync(() -> {
			try {
				// Uninstalls by the pack id from the metadata when it is present, and by the file
				// name otherwise.
				String packId = current.info != null ? current.info.getPackId() : current.fileName;
				PackManager.getInstance().uninstallPack(packId, null);
				Minecraft.m_91087_().execute(() -> refreshPacks());
			} catch (Exception e) {
				// On failure the entry is only marked red; nothing is logged and no message is
				// queued.
				Minecraft.m_91087_().execute(() -> packList.setEntryFailed(current));
			}
		});
	}
	
	private void deleteSelected() {
		if (selected == null) return;
		final PackManager.PackListing current = selected;
		CompletableFuture.runAsync(() -> {
			try {
				// Appends ".simupack" to the listing's fileName, as getPackIcon does, to reach the
				// archive. deleteIfExists lets a file that is already gone still lead to a
				// refresh.
				Path packFile = PackManager.getInstance().getPackFolder().resolve(current.fileName + ".simupack");
				Files.deleteIfExists(packFile);
				Minecraft.m_91087_().execute(() -> refreshPacks());
			} catch (IOException e) {
				Minecraft.m_91087_().execute(() -> packList.setEntryFailed(current));
			}
		});
	}
	
	private void openFolder() {
		Path folder = PackManager.getInstance().getPackFolder();
		Util.m_137581_().m_137644_(folder.toFile());
	}
	
	/**
	 * Install is enabled only for a selected pack that is not installed, uninstall only for an
	 * installed one, and delete for any selection. This also disarms delete confirm mode, so
	 * picking another entry cancels a pending delete.
	 */
	private void updateButtonStates() {
		boolean hasSelected = selected != null;
		installButton.f_93623_ = hasSelected && !selected.installed;
		uninstallButton.f_93623_ = hasSelected && selected.installed;
		deleteButton.f_93623_ = hasSelected;
		openFolderButton.f_93623_ = true;
		exitDeleteConfirmMode();
	}
	
	/**
	 * A click inside the description area drawn in the last frame opens the full text and is
	 * consumed; any other click goes on to the widgets.
	 */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (descriptionClickArea != null && fullDescription != null) {
			int x1 = descriptionClickArea[0];
			int y1 = descriptionClickArea[1];
			int x2 = descriptionClickArea[2];
			int y2 = descriptionClickArea[3];
			
			if (mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2) {
				// The dialog title uses the metadata pack name when there is one, otherwise the
				// file name.
				String packName = selected.info != null && selected.info.getPackName() != null
					? selected.info.getPackName() : selected.fileName;
				Minecraft.m_91087_().m_91152_(new DescriptionDetailScreen(this, packName, fullDescription));
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}
	
	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Drawing order: background, title centred at y 15, the list, the info panel, then the
		// widgets on top.
		this.m_280273_(graphics);
		
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
		
		packList.m_88315_(graphics, mouseX, mouseY, partialTick);
		renderInfoPanel(graphics, mouseX, mouseY);
		
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		
		// Polled after drawing, so at most one queued message opens per frame; further messages
		// wait until this screen is rendered again after the dialog closes.
		checkAndShowErrorDialog();
	}
	
	private void checkAndShowErrorDialog() {
		String error = errorMessages.poll();
		if (error != null) {
			Minecraft.m_91087_().m_91152_(new ErrorDialogScreen(this, error));
		}
	}
	
	/**
	 * Fills and outlines the panel. With no selection it draws a centred hint; otherwise it draws,
	 * top down, a 48-pixel icon, the name, "v<version> | <author>" and the wrapped description,
	 * and records descriptionClickArea for the mouse handler.
	 */
	private void renderInfoPanel(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280509_(infoX, infoY, infoX + infoWidth, infoY + infoHeight, 0x44000000);
		graphics.m_280637_(infoX, infoY, infoWidth, infoHeight, 0xFF888888);
		
		if (selected == null) {
			String hint = Component.m_237115_("simupack.gui.pack_manager.select_hint").getString();
			int hintWidth = this.f_96547_.m_92895_(hint);
			graphics.m_280488_(this.f_96547_, hint, infoX + (infoWidth - hintWidth) / 2,
				infoY + infoHeight / 2, 0x888888);
			return;
		}
		
		int padding = 12;
		int textX = infoX + padding;
		int textY = infoY + padding;
		int lineHeight = 11;
		
		int iconSize = 48;
		int iconX = infoX + (infoWidth - iconSize) / 2;
		int iconY = textY;
		
		// Called every frame; after the first successful load the id comes from iconCache.
		ResourceLocation icon = getPackIcon(selected);
		if (icon != null) {
			graphics.m_280163_(icon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
		} else {
			// When there is no loadable icon, a framed placeholder box is drawn with a centred
			// label.
			graphics.m_280509_(iconX, iconY, iconX + iconSize, iconY + iconSize, 0x33000000);
			graphics.m_280637_(iconX, iconY, iconSize, iconSize, 0xFF666666);
			String noIcon = Component.m_237115_("simupack.gui.pack_manager.no_icon").getString();
			int noIconWidth = this.f_96547_.m_92895_(noIcon);
			graphics.m_280488_(this.f_96547_, noIcon, iconX + (iconSize - noIconWidth) / 2, iconY + iconSize / 2 - 4, 0x666666);
		}
		
		textY = iconY + iconSize + 10;
		
		String packName;
		if (selected.info != null && selected.info.getPackName() != null) {
			packName = selected.info.getPackName();
		} else {
			packName = selected.fileName;
		}
		// Name and version line are cut to infoWidth - 30; a missing version shows "?" and a
		// missing author shows translated fallback text.
		String packNameTruncated = truncateString(packName, infoWidth - 30);
		graphics.m_280488_(this.f_96547_, packNameTruncated, textX, textY, 0xFFFFFF);
		textY += lineHeight + 4;
		
		String version = selected.info != null && selected.info.getPackVersion() != null
			? selected.info.getPackVersion() : "?";
		String author = selected.info != null && selected.info.getAuthor() != null
			? selected.info.getAuthor() : Component.m_237115_("simupack.gui.pack_manager.unknown").getString();
		String versionAuthor = "v" + version + " | " + author;
		String versionAuthorTruncated = truncateString(versionAuthor, infoWidth - 30);
		graphics.m_280488_(this.f_96547_, versionAuthorTruncated, textX, textY, 0x888888);
		textY += lineHeight + 6;
		
		if (selected.info != null && selected.info.getDescription() != null && !selected.info.getDescription().isEmpty()) {
			graphics.m_280509_(textX, textY - 2, infoX + infoWidth - padding, textY - 1, 0xFF666666);
			textY += 2;
			
			graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.pack_manager.description"), textX, textY, 0x888888);
			textY += lineHeight + 1;
			
			String description = selected.info.getDescription();
			int wrapWidth = infoWidth - padding * 2;
			int descStartY = textY;
			// Number of 11-pixel lines that fit above a 10-pixel bottom gap, never fewer than 2;
			// with 120 pixels left below textY, (120 - 10) / 11 = 10 lines.
			int maxLines = Math.max(2, (infoY + infoHeight - textY - 10) / lineHeight);
			List<String> lines = wrapTextForDescriptionWithMore(description, wrapWidth, maxLines);
			
			int totalLinesHeight = lines.size() * lineHeight;
			for (String line : lines) {
				graphics.m_280488_(this.f_96547_, line, textX, textY, 0xAAAAAA);
				textY += lineHeight;
			}
			
			// True when the wrapped list reached maxLines and ends with the translated "more"
			// text. The click area covers every drawn line whether or not the text was cut.
			boolean hasMore = lines.size() >= maxLines && lines.get(lines.size() - 1).equals(Component.m_237115_("simupack.gui.pack_manager.more").getString());
			descriptionClickArea = new int[]{textX, descStartY, infoX + infoWidth - padding, descStartY + totalLinesHeight};
			fullDescription = description;
			descriptionIsTruncated = hasMore;
		} else {
			descriptionClickArea = null;
			fullDescription = null;
			descriptionIsTruncated = false;
		}
	}
	
	/**
	 * Wraps at single spaces, adding words while the line still fits. At the break that brings the
	 * count to maxLines - 1, all remaining words go on one last line, cut with "..." if it is too
	 * wide. A single word wider than maxWidth stays whole on its own line.
	 */
	private List<String> wrapText(String text, int maxWidth, int maxLines) {
		List<String> lines = new ArrayList<>();
		StringBuilder currentLine = new StringBuilder();
		String[] words = text.split(" ");
		
		for (int i = 0; i < words.length; i++) {
			String word = words[i];
			String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
			
			if (this.f_96547_.m_92895_(testLine) > maxWidth && currentLine.length() > 0) {
				lines.add(currentLine.toString());
				currentLine = new StringBuilder(word);
				
				if (lines.size() >= maxLines - 1) {
					StringBuilder remaining = new StringBuilder(word);
					for (int j = i + 1; j < words.length; j++) {
						remaining.append(" ").append(words[j]);
					}
					String lastLine = remaining.toString();
					if (this.f_96547_.m_92895_(lastLine) > maxWidth) {
						lastLine = truncateStringWithEllipsis(lastLine, maxWidth);
					}
					lines.add(lastLine);
					return lines;
				}
			} else {
				currentLine = new StringBuilder(testLine);
			}
		}
		
		if (currentLine.length() > 0 && lines.size() < maxLines) {
			lines.add(currentLine.toString());
		}
		
		return lines;
	}
	
	/**
	 * Keeps whole characters while their width stays within maxWidth minus the width of "...",
	 * then appends "...". A string that already fits comes back unchanged.
	 */
	private String truncateString(String str, int maxWidth) {
		if (this.f_96547_.m_92895_(str) <= maxWidth) return str;
		
		String ellipsis = "...";
		int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
		int maxTextWidth = maxWidth - ellipsisWidth;
		
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (this.f_96547_.m_92895_(sb.toString() + c) > maxTextWidth) break;
			sb.append(c);
		}
		
		return sb.toString() + ellipsis;
	}
	
	/**
	 * Measures each prefix with "..." attached and returns the first prefix that would overflow,
	 * plus "..."; if every character fits, the original string is returned.
	 */
	private String truncateStringWithEllipsis(String str, int maxWidth) {
		String ellipsis = "...";
		int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
		
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (this.f_96547_.m_92895_(sb.toString() + c + ellipsis) > maxWidth) {
				return sb.toString() + ellipsis;
			}
			sb.append(c);
		}
		return str;
	}
	
	/**
	 * Wraps character by character, so text without spaces still breaks. When a break brings the
	 * count to maxLines - 1, it stops and adds the "more" text, unless the character that
	 * overflowed is the last one. With maxLines 3, the second full line ends the wrap and "more"
	 * becomes the third line.
	 */
	private List<String> wrapTextForDescriptionWithMore(String text, int maxWidth, int maxLines) {
		List<String> lines = new ArrayList<>();
		StringBuilder currentLine = new StringBuilder();
		String moreText = Component.m_237115_("simupack.gui.pack_manager.more").getString();
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String testLine = currentLine.toString() + c;
			boolean exceedsWidth = this.f_96547_.m_92895_(testLine) > maxWidth;
			
			if (exceedsWidth && currentLine.length() > 0) {
				lines.add(currentLine.toString());
				
				if (lines.size() >= maxLines - 1) {
					if (i < text.length() - 1) {
						lines.add(moreText);
					}
					return lines;
				}
				
				currentLine = new StringBuilder(String.valueOf(c));
			} else {
				currentLine.append(c);
			}
		}
		
		if (currentLine.length() > 0) {
			lines.add(currentLine.toString());
		}
		
		return lines;
	}
	
	/**
	 * Reads "icon.png" from the root of the pack archive and converts it to a NativeImage. It is
	 * then uploaded as a DynamicTexture and registered under an id derived from the file name, and
	 * the id is cached. Returns null when the archive, the entry or a decodable image is missing;
	 * errors are logged only at debug level.
	 */
	private ResourceLocation getPackIcon(PackManager.PackListing pack) {
		String cacheKey = pack.fileName;
		
		if (iconCache.containsKey(cacheKey)) {
			return iconCache.get(cacheKey);
		}
		
		Path packFile = PackManager.getInstance().getPackFolder().resolve(pack.fileName + ".simupack");
		if (!Files.exists(packFile)) {
			return null;
		}
		
		try (ZipFile zipFile = new ZipFile(packFile.toFile())) {
			ZipEntry iconEntry = zipFile.getEntry("icon.png");
			if (iconEntry != null) {
				try (InputStream is = zipFile.getInputStream(iconEntry)) {
					BufferedImage awtImage = ImageIO.read(is);
					if (awtImage != null) {
						NativeImage nativeImage = new NativeImage(awtImage.getWidth(), awtImage.getHeight(), false);
						
						for (int y = 0; y < awtImage.getHeight(); y++) {
							for (int x = 0; x < awtImage.getWidth(); x++) {
								int argb = awtImage.getRGB(x, y);
								// getRGB returns ARGB; this swaps the red and blue bytes and keeps
								// alpha and green, so 0xFF112233 becomes 0xFF332211.
								int abgr = (argb & 0xFF000000) | ((argb & 0x000000FF) << 16) | (argb & 0x0000FF00) | ((argb & 0x00FF0000) >> 16);
								nativeImage.m_84988_(x, y, abgr);
							}
						}
						
						DynamicTexture texture = new DynamicTexture(nativeImage);
						texture.m_117985_();
						
						// A texture id allows only [a-z0-9/._-]; file names such as "My Pack" are mapped into that.
						String idPart = cacheKey.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
						// Example: file name "My Pack" is registered as
						// "simupack/packmanager_icon/my_pack".
						ResourceLocation textureId = Minecraft.m_91087_().m_91097_().m_118490_("simupack/packmanager_icon/" + idPart, texture);
						iconCache.put(cacheKey, textureId);
						return textureId;
					}
				}
			}
		} catch (Exception e) {
			SimuPackMod.LOGGER.debug("Failed to load icon for pack: {}", pack.fileName);
		}
		
		return null;
	}
	
	/**
	 * Switches to the parent screen given to the constructor.
	 */
	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
	}
	
	/**
	 * Reads the outer screen's listX and listWidth, so it has to be built after the layout fields
	 * are computed; every selection change is passed to the screen.
	 */
	private class PackList extends ObjectSelectionList<PackEntry> {
		public PackList(int width, int height, int y0, int y1, int itemHeight) {
			super(Minecraft.m_91087_(), width, height, y0, y1, itemHeight);
			this.m_93488_(false);
			this.m_93496_(false);
		}
		
		/**
		 * Returns an x 6 pixels inside the right edge of the list area.
		 */
		@Override
		protected int m_5756_() {
			return listX + listWidth - 6;
		}
		
		@Override
		public int m_5759_() {
			return listWidth - 12;
		}
		
		/**
		 * Clears the entries and adds one per listing in order, so selection and failed marks from
		 * before the refresh are lost.
		 */
		public void updateEntries(List<PackManager.PackListing> packs) {
			this.m_93516_();
			for (PackManager.PackListing pack : packs) {
				this.m_7085_(new PackEntry(pack, this));
			}
		}
		
		/**
		 * Compares by reference, so only an entry built from that same listing object is marked;
		 * once a refresh has replaced the listings, an older object matches nothing.
		 */
		public void setEntryFailed(PackManager.PackListing pack) {
			for (PackEntry entry : this.m_6702_()) {
				if (entry.listing == pack) {
					entry.failed = true;
					break;
				}
			}
		}
		
		/**
		 * Every change, including a clear with null, copies the listing into the screen and
		 * recomputes the buttons, which also disarms delete confirm mode.
		 */
		@Override
		public void m_6987_(@Nullable PackEntry entry) {
			super.m_6987_(entry);
			PackManagerScreen.this.selected = entry != null ? entry.listing : null;
			PackManagerScreen.this.updateButtonStates();
		}
	}
	
	/**
	 * One row showing a status mark, the name and the version; failed is set by setEntryFailed and
	 * turns the mark red.
	 */
	private class PackEntry extends ObjectSelectionList.Entry<PackEntry> {
		private final PackManager.PackListing listing;
		private final PackList list;
		private boolean failed = false;
		
		public PackEntry(PackManager.PackListing listing, PackList list) {
			this.listing = listing;
			this.list = list;
		}
		
		@Override
		public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height,
							int mouseX, int mouseY, boolean hovered, float partialTick) {
			// The selected-row fill takes precedence over the hover fill.
			if (list.m_93511_() == this) {
				graphics.m_280509_(x, y, x + width, y + height, 0xFF444444);
			} else if (hovered) {
				graphics.m_280509_(x, y, x + width, y + height, 0x33FFFFFF);
			}
			
			// A filled mark for installed packs and a hollow one otherwise; failed changes only
			// the colour, not the mark.
			String status = listing.installed ? "●" : "○";
			int statusColor = listing.installed ? 0x55FF55 : 0x888888;
			if (failed) statusColor = 0xFF5555;
			
			String displayName;
			if (listing.info != null && listing.info.getPackName() != null && !listing.info.getPackName().isEmpty()) {
				displayName = listing.info.getPackName();
			} else {
				displayName = listing.fileName;
			}
			
			graphics.m_280488_(Minecraft.m_91087_().f_91062_, status, x + 5, y + 9, statusColor);
			
			// Keeps 50 pixels free for the status mark on the left and the version on the right.
			int nameMaxWidth = width - 50;
			String name = truncateString(displayName, nameMaxWidth);
			graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, x + 18, y + 6, 0xFFFFFF);
			
			// The version is right-aligned 5 pixels from the row edge and is empty when the
			// metadata has no version.
			String version = listing.info != null && listing.info.getPackVersion() != null
				? "v" + listing.info.getPackVersion() : "";
			int versionWidth = Minecraft.m_91087_().f_91062_.m_92895_(version);
			graphics.m_280488_(Minecraft.m_91087_().f_91062_, version, x + width - versionWidth - 5, y + 6, 0x888888);
		}
		
		/**
		 * Same algorithm as the screen's truncateString, but measured with
		 * Minecraft.m_91087_().f_91062_.
		 */
		private String truncateString(String str, int maxWidth) {
			if (Minecraft.m_91087_().f_91062_.m_92895_(str) <= maxWidth) return str;
			
			String ellipsis = "...";
			int ellipsisWidth = Minecraft.m_91087_().f_91062_.m_92895_(ellipsis);
			int maxTextWidth = maxWidth - ellipsisWidth;
			
			StringBuilder sb = new StringBuilder();
			for (char c : str.toCharArray()) {
				if (Minecraft.m_91087_().f_91062_.m_92895_(sb.toString() + c) > maxTextWidth) break;
				sb.append(c);
			}
			
			return sb.toString() + ellipsis;
		}
		
		/**
		 * Any click on the row selects it through the list, which updates the screen, and the
		 * event is consumed.
		 */
		@Override
		public boolean m_6375_(double mouseX, double mouseY, int button) {
			list.m_6987_(this);
			return true;
		}
		
		@Override
		public Component m_142172_() {
			return Component.m_237113_(listing.fileName);
		}
	}
	
	/**
	 * Shows a message over a dimmed screen, wrapping the text when the layout method runs and
	 * showing at most MAX_LINES lines. The button or key code 256 switches back to parentScreen.
	 */
	public static class ErrorDialogScreen extends Screen {
		private final Screen parentScreen;
		private final String errorMessage;
		private Button okButton;
		private final List<String> wrappedLines = new ArrayList<>();
		private static final int DIALOG_WIDTH = 300;
		private static final int MAX_LINES = 10;
		private static final int LINE_HEIGHT = 12;
		
		public ErrorDialogScreen(Screen parent, String message) {
			super(Component.m_237115_("simupack.gui.pack_manager.error_title"));
			this.parentScreen = parent;
			this.errorMessage = message;
		}
		
		@Override
		protected void m_7856_() {
			super.m_7856_();
			
			wrapMessage();
			
			// Height is 80 plus 12 per shown line: 3 lines give 116 and the 10-line cap gives 200.
			// The button sits 35 pixels above the bottom of the dialog.
			int dialogHeight = 80 + Math.min(wrappedLines.size(), MAX_LINES) * LINE_HEIGHT;
			int dialogY = (this.f_96544_ - dialogHeight) / 2;
			
			okButton = Button.m_253074_(Component.m_237115_("simupack.gui.pack_manager.error_ok"), b -> {
				Minecraft.m_91087_().m_91152_(parentScreen);
			})
				.m_252794_(this.f_96543_ / 2 - 50, dialogY + dialogHeight - 35)
				.m_253046_(100, 20)
				.m_253136_();
			this.m_142416_(okButton);
		}
		
		/**
		 * Splits on "\n", keeps empty paragraphs as blank lines and word-wraps to 260 pixels. A
		 * break that brings the count to 9 adds "..." and ends wrapping; rendering caps the lines
		 * at MAX_LINES.
		 */
		private void wrapMessage() {
			wrappedLines.clear();
			int maxWidth = DIALOG_WIDTH - 40;
			String[] paragraphs = errorMessage.split("\n");
			
			for (String paragraph : paragraphs) {
				if (paragraph.isEmpty()) {
					wrappedLines.add("");
					continue;
				}
				
				StringBuilder currentLine = new StringBuilder();
				String[] words = paragraph.split(" ");
				
				for (String word : words) {
					String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
					if (this.f_96547_.m_92895_(testLine) > maxWidth && currentLine.length() > 0) {
						wrappedLines.add(currentLine.toString());
						currentLine = new StringBuilder(word);
						
						if (wrappedLines.size() >= MAX_LINES - 1) {
							wrappedLines.add("...");
							return;
						}
					} else {
						currentLine = new StringBuilder(testLine);
					}
				}
				
				if (currentLine.length() > 0) {
					wrappedLines.add(currentLine.toString());
				}
			}
		}
		
		@Override
		public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			// Recomputes the same height as the layout method so the box matches the button
			// position; the title is drawn 12 pixels and the text 35 pixels below the top of the
			// box.
			graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
			
			int dialogHeight = 80 + Math.min(wrappedLines.size(), MAX_LINES) * LINE_HEIGHT;
			int dialogX = (this.f_96543_ - DIALOG_WIDTH) / 2;
			int dialogY = (this.f_96544_ - dialogHeight) / 2;
			
			graphics.m_280509_(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + dialogHeight, 0xFF333333);
			graphics.m_280637_(dialogX, dialogY, DIALOG_WIDTH, dialogHeight, 0xFFFF5555);
			
			graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, 0xFFFF5555);
			
			int textY = dialogY + 35;
			int textX = dialogX + 20;
			int linesToShow = Math.min(wrappedLines.size(), MAX_LINES);
			
			for (int i = 0; i < linesToShow; i++) {
				graphics.m_280488_(this.f_96547_, wrappedLines.get(i), textX, textY, 0xFFFFFF);
				textY += LINE_HEIGHT;
			}
			
			super.m_88315_(graphics, mouseX, mouseY, partialTick);
		}
		
		@Override
		public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
			if (keyCode == 256) {
				Minecraft.m_91087_().m_91152_(parentScreen);
				return true;
			}
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
	}
	
	/**
	 * Works like ErrorDialogScreen but is 350 pixels wide with up to 20 lines and wraps by
	 * character; the title joins the pack name with a translated suffix.
	 */
	public static class DescriptionDetailScreen extends Screen {
		private final Screen parentScreen;
		private final String packName;
		private final String fullDescription;
		private Button closeButton;
		private final List<String> wrappedLines = new ArrayList<>();
		private static final int DIALOG_WIDTH = 350;
		private static final int MAX_LINES = 20;
		private static final int LINE_HEIGHT = 12;
		
		public DescriptionDetailScreen(Screen parent, String packName, String description) {
			super(Component.m_237113_(packName + " - " + Component.m_237115_("simupack.gui.pack_manager.description_suffix").getString()));
			this.parentScreen = parent;
			this.packName = packName;
			this.fullDescription = description;
		}
		
		@Override
		protected void m_7856_() {
			super.m_7856_();
			
			wrapDescription();
			
			int dialogHeight = 80 + Math.min(wrappedLines.size(), MAX_LINES) * LINE_HEIGHT;
			int dialogY = (this.f_96544_ - dialogHeight) / 2;
			
			closeButton = Button.m_253074_(Component.m_237115_("simupack.gui.pack_manager.close"), b -> {
				Minecraft.m_91087_().m_91152_(parentScreen);
			})
				.m_252794_(this.f_96543_ / 2 - 50, dialogY + dialogHeight - 35)
				.m_253046_(100, 20)
				.m_253136_();
			this.m_142416_(closeButton);
		}
		
		/**
		 * Wraps by character at 310 pixels. A break that brings the count to 19 adds "..." as the
		 * 20th line and ends wrapping.
		 */
		private void wrapDescription() {
			wrappedLines.clear();
			int maxWidth = DIALOG_WIDTH - 40;
			
			StringBuilder currentLine = new StringBuilder();
			
			for (int i = 0; i < fullDescription.length(); i++) {
				char c = fullDescription.charAt(i);
				String testLine = currentLine.toString() + c;
				
				if (this.f_96547_.m_92895_(testLine) > maxWidth && currentLine.length() > 0) {
					wrappedLines.add(currentLine.toString());
					currentLine = new StringBuilder(String.valueOf(c));
					
					if (wrappedLines.size() >= MAX_LINES - 1) {
						wrappedLines.add("...");
						return;
					}
				} else {
					currentLine.append(c);
				}
			}
			
			if (currentLine.length() > 0) {
				wrappedLines.add(currentLine.toString());
			}
		}
		
		@Override
		public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
			
			int dialogHeight = 80 + Math.min(wrappedLines.size(), MAX_LINES) * LINE_HEIGHT;
			int dialogX = (this.f_96543_ - DIALOG_WIDTH) / 2;
			int dialogY = (this.f_96544_ - dialogHeight) / 2;
			
			graphics.m_280509_(dialogX, dialogY, dialogX + DIALOG_WIDTH, dialogY + dialogHeight, 0xFF333333);
			graphics.m_280637_(dialogX, dialogY, DIALOG_WIDTH, dialogHeight, 0xFF888888);
			
			graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, 0xFFFFFF);
			
			int textY = dialogY + 35;
			int textX = dialogX + 20;
			int linesToShow = Math.min(wrappedLines.size(), MAX_LINES);
			
			for (int i = 0; i < linesToShow; i++) {
				graphics.m_280488_(this.f_96547_, wrappedLines.get(i), textX, textY, 0xAAAAAA);
				textY += LINE_HEIGHT;
			}
			
			super.m_88315_(graphics, mouseX, mouseY, partialTick);
		}
		
		@Override
		public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
			if (keyCode == 256) {
				Minecraft.m_91087_().m_91152_(parentScreen);
				return true;
			}
			return super.m_7933_(keyCode, scanCode, modifiers);
		}
	}
}
