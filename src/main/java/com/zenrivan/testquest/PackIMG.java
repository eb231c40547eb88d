/*
 * Reads an image pack asset and decodes its entries by name into Bitmaps. The header holds a
 * count, then for each entry a length-prefixed Cp1251 name and a 4-byte big-endian offset. The
 * constructor builds the parallel noms, offsets and sizes arrays and, when asked, loads all image
 * bytes into raw_data. getImages then decodes either from that buffer or by reopening the asset
 * and reading forward once. The AssetManager sits in a static field shared by every instance.
 */
package com.zenrivan.testquest;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackIMG {
private static AssetManager assets;
private String filename;
private byte[] raw_data=null;
private int colIMG;
private int[] offsets; 
private int[] sizes;
private String[] noms;

public PackIMG(AssetManager gasset, String filename, boolean to_memory){
	byte [] tmp = new byte[256];
	InputStream file = null;
	try {
		assets = gasset;
		this.filename = filename;
		file = assets.open(filename);
		DataInputStream data = new DataInputStream(file);
		// The available() value taken before any read is used as the length of the whole pack, so
		// the last entry's size is that length minus its offset.
		int total_size = data.available();
		this.colIMG = data.readUnsignedShort();
		this.noms = new String[this.colIMG];
		this.offsets = new int[this.colIMG];
		this.sizes = new int[this.colIMG];
		for(int i=0; i<this.colIMG; i++){
			int nameLength = data.readUnsignedByte();
			data.readFully(tmp, 0, nameLength);
			this.noms[i] = new String(tmp, 0, nameLength, "Cp1251");
			data.readFully(tmp, 0, 4);
			offsets[i] = bytesToInt(tmp,0);
			// Each size is the gap to the next offset, so entries must be stored in offset order;
			// e.g. offsets 100 and 250 give the first entry 150 bytes.
			if (i > 0) sizes[i-1]=offsets[i]-offsets[i-1];
		}
		sizes[colIMG-1]=total_size-offsets[colIMG-1];
		
		if (to_memory) {
			// The stream now sits after the header, and raw_data index 0 stands for file position
			// offsets[0], which is why memory reads subtract offsets[0].
			int tmp_size=total_size-this.offsets[0];
			raw_data = new byte[tmp_size];
			data.readFully(raw_data); 
		}			
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		if (file != null) try { file.close(); } catch (IOException e) { }
	}
}

/**
 * Returns one {offset, size} pair per requested name in file positions, with {-1, -1} for names
 * not found.
 */
public int[][] get_offsets_and_sizes(String[] nom){
	int ii;
	int [] itmp = get_noms(nom);
	int[][] res = new int[nom.length][2];
	for (int i=0; i<nom.length; i++) {
		if (itmp[i] < 0) {
			res[i][0]=-1;
			res[i][1]=-1;
		} else {
			ii=itmp[i];
			res[i][0]=offsets[ii];
			res[i][1]=sizes[ii];
			}
	}
	return res;

}

/**
 * Maps each requested name to the index of its first match in noms; null or unknown names stay -1,
 * and the result keeps the order and length of nom.
 */
private int[] get_noms(String[] nom) {
	int[] itmp=new int[nom.length];
	for (int i=0; i<itmp.length; i++) {
		itmp[i]=-1;
	}
	for(int i=0; i<nom.length; i++) {
		if (nom[i]==null) continue; 
		for(int j=0; j<colIMG; j++) {
			if (this.noms[j].equals(nom[i])) {
				itmp[i]=j;
				break;
			}
		}
	}
	return itmp;	
}

public Bitmap[] getImages(String[] nom, boolean toMutable){
	int nomI[]=get_noms(nom);
	Bitmap[] res;
	// raw_data is set only when the constructor was asked to load to memory; otherwise each call
	// reopens the asset.
	if (this.raw_data==null) res = getImagesFromFile(nomI, toMutable);
	else res =getImagesFromMemory(nomI, toMutable);
return res;
}


private Bitmap[] getImagesFromMemory(int[] nomsIMG, boolean toMutable) {
	Bitmap tmpBM=null;
	int col = nomsIMG.length;
	Bitmap[] res= new Bitmap[col];
	boolean exit = false;
	BitmapFactory.Options op=null;
	// inMutable is set only above API 10; below that, a decoded bitmap is copied to a mutable
	// ARGB_8888 one and the original is recycled.
	if (Build.VERSION.SDK_INT > 10) { 
		if (toMutable) {
			op=new BitmapFactory.Options();
			op.inMutable = true;
		}
	}	
	int offset;
	int size;
	for (int i=0; i < col; i++) {
		if (nomsIMG[i] >= 0) {
			exit=false;
			// A name requested twice reuses the Bitmap decoded for its earlier slot, so both slots
			// share one object; unfound names leave null.
			for (int j=0; j < i; j++) {
				if (nomsIMG[i] == nomsIMG[j]) {
					res[i]=res[j];
					exit=true;
					break;				
				}
			}
			if (!exit) {
				offset=this.offsets[nomsIMG[i]]-this.offsets[0];
				size= this.sizes[nomsIMG[i]];
				if (op != null) tmpBM = BitmapFactory.decodeByteArray(this.raw_data, offset, size, op);
				else tmpBM = BitmapFactory.decodeByteArray(this.raw_data, offset, size);
				// older API levels lack inMutable, so a mutable copy is made instead
				if ((Build.VERSION.SDK_INT < 11) && toMutable) {
					res[i] = tmpBM.copy(Bitmap.Config.ARGB_8888, true);
					tmpBM.recycle();
				} else res[i] = tmpBM;
			}
		}
	}
	return res;
}

private Bitmap[] getImagesFromFile(int[] nomIMG, boolean toMutable) {
	int col = nomIMG.length;
	/* считывание идет в порядке offset для ускорения процесса (однонаправленное чтение потока)
	int[img] -свой для каждого изображения (отсортированн по offset)
	int[data] - соответствует порядковому номеру изображения тосортированного по offset, но здесь связь с nomIMG
	*/
	int[] img = new int [col];
	int[] data = new int [col];
	byte[] buf;
	int maxSize=0;
	for (int i=0; i < col; i++) {
		// заполняем вспомогательные данные
		if (nomIMG[i]>-1) {
			img[i]=this.offsets[nomIMG[i]];
			data[i]=i;
			if (maxSize < this.sizes[nomIMG[i]]) maxSize=this.sizes[nomIMG[i]];
		}
		else {
			data[i]=-1;
			img[i]=-1;
		}
		
	}
	//сортируем 
	boolean exit=false;
	int tmp;
	// Bubble sort on offset, swapping data alongside so each position still knows its caller slot;
	// -1 entries sort to the front and are skipped later.
	while (!exit){
		exit=true;
		for (int i=0; i < col-1; i++) {
			if (img[i]>img[i+1]) {
				// начинаем менять местами данные
				tmp=img[i];
				img[i]=img[i+1];
				img[i+1]=tmp;
				tmp=data[i];
				data[i]=data[i+1];
				data[i+1]=tmp;
				exit=false;
			}
		}
	}
	Bitmap[] res= new Bitmap[col];
	BitmapFactory.Options op=null;
	if (Build.VERSION.SDK_INT > 10) { 
		if (toMutable) {
			op=new BitmapFactory.Options();
			op.inMutable = true;
		}
	}	
	DataInputStream file = null;
	try{
		int lastOffsetOfPrevImage=0;
		int lastSizeOfImage=0;
		// считываем данные,  это ключевой момент
		buf = new byte[maxSize+1];
		file = new DataInputStream(assets.open(this.filename));
		for (int i=0; i < col; i++){
			tmp=data[i];
			if (tmp<0) continue;   // этот индекс пустой, пропускаем
			else{
				lastOffsetOfPrevImage=img[i];
				// The skip is relative to the current stream position: the absolute offset for the
				// first real entry, otherwise the gap after the previous one, e.g. entry at 100 of
				// 50 bytes then entry at 300 gives skip 100, read 50, skip 150.
				if (i>0) {
					if (img[i]==img[i-1]) {// такие передавались? на всякий случай 
						res[tmp]=res[data[i-1]];
						continue;
					} else if (img[i-1]>-1) lastOffsetOfPrevImage=img[i]-(img[i-1]+lastSizeOfImage);
				}
				//если новое изображение изображение - это не копия предыдущего, то считываем с файла его значения
				file.skipBytes(lastOffsetOfPrevImage);
				lastSizeOfImage=this.sizes[nomIMG[tmp]];
				file.readFully(buf, 0, lastSizeOfImage);
				Bitmap tmpBM2=null;
				if (op != null) 
					tmpBM2 = BitmapFactory.decodeByteArray(buf, 0, lastSizeOfImage, op);
				else tmpBM2 = BitmapFactory.decodeByteArray(buf, 0, lastSizeOfImage);
				if ((Build.VERSION.SDK_INT < 11) && toMutable) {
					res[tmp] = tmpBM2.copy(Bitmap.Config.ARGB_8888, true);
					tmpBM2.recycle();
				} else res[tmp] = tmpBM2;				
			}
		}
		return res;
	} catch (IOException e) {
		e.printStackTrace();	
	} finally {
		if (file != null) try { file.close(); } catch (IOException e) { }
	}
	// Reached only after a caught IOException, so callers get null rather than a partial array.
	return null;	
}



/**
 * Big-endian: bytes 00 00 01 02 give 258; four bytes from offset must exist.
 */
public static int bytesToInt(byte[] bytes, int offset){
    int ret = 0;
    for (int i=0; i<4; i++) {
      ret <<= 8;
      ret |= bytes[offset+i] & 0xFF;
    }
    return ret;
}


}
