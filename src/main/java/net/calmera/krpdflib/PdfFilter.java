package net.calmera.krpdflib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import net.calmera.util.Deflate;
import net.calmera.util.FileUtil;
import net.calmera.util.PngPredictor;

/**
 * Only FlateDecode is handled. Any other filter name raises UnsupportedPdfException.
 */
public class PdfFilter
{

	/* ファイルフィルタ取得
	 */
	protected static ArrayList<String> getFilterNames(PdfObjDict obj_dict)
			throws IOException, InvalidPdfException {

		// With no Filter entry, or a Filter of any other type, the list is empty and the data
		// passes through unchanged.
		ArrayList<String> names = new ArrayList<String>();

		if(obj_dict.is_exist_obj("Filter")) {
			PdfObj filter_obj = obj_dict.get_obj("Filter");

			//name型
			if(filter_obj.get_type() == 4) {
				PdfObjName name = (PdfObjName)filter_obj;
				names.add(name.get_data());
			}

			//array型
			else if(filter_obj.get_type() == 5) {
				PdfObjArray array = (PdfObjArray)filter_obj;		
				for(int i = 0; i < array.get_size(); i++) {
					names.add(array.get_objName(i).get_data());
				}
			}
		}

		return names;
	}


	/* フィルタリ処理（圧縮、復元、Predictor処理）
	 */
	public static byte[] processFilter(
			boolean is_compress,
			PdfObjDict obj_dict,
			byte[] data)
				throws UnsupportedPdfException, IOException, InvalidPdfException,
						DataFormatException {

		ArrayList<String> names = getFilterNames(obj_dict);
		
		for(int i = 0; i < names.size(); i++) {
			String filter_name = names.get(i);

			//全形式チェック
			if(!filter_name.equalsIgnoreCase("FlateDecode")) {
				throw new UnsupportedPdfException("filter /" + filter_name + " is not supported.");
			}

			//ストリームデコード処理
			int predictor = 0;
			int colors = 0;

			//デコードパラメータ取得
			if(obj_dict.is_exist_obj("DecodeParms")) {
				PdfObjDict decode_parms_dict = 
						(PdfObjDict)(obj_dict.get_objDict("DecodeParms"));

				if(decode_parms_dict.is_exist_obj("Columns")) {
					colors = 
						(int)(decode_parms_dict.get_objNumeric("Columns").get_dataByInt());
				}

				if(decode_parms_dict.is_exist_obj("Predictor")) {
					predictor = 
						(int)(decode_parms_dict.get_objNumeric("Predictor").get_dataByInt());
				}
			}

			//圧縮処理(predictor)
			if( (predictor > 0) && (is_compress == true) ) {
				data = PngPredictor.process(true, data, predictor, colors);
			}

			//deflate圧縮・復元
			if(is_compress == true) {
				data = Deflate.deflate(data);
			} else {
				data = Deflate.inflate(data);
			}

			//復元処理(predictor)
			if( (predictor > 0) && (is_compress == false) ) {
				data = PngPredictor.process(false, data, predictor, colors);
			}

		}

		return data;

	}


	/* フィルタリ処理（圧縮、復元、Predictor処理）
	 */
	public static void processFilterWithFile(
			boolean is_compress,
			PdfObjDict obj_dict,
			File input_file,
			File output_file)
				throws UnsupportedPdfException, IOException, InvalidPdfException,
						DataFormatException {

		ArrayList<String> names = getFilterNames(obj_dict);
		
		if(names.isEmpty()) {
			FileUtil.copy(input_file, output_file);
		}

		// input_file serves as scratch space and is overwritten whenever a predictor or more than
		// one filter is used. The result ends up in output_file.
		for(int i = 0; i < names.size(); i++) {
			String filter_name = names.get(i);

			//前段の出力を入力へ
			if(i > 0) {
				FileUtil.copy(output_file, input_file);
			}

			//全形式チェック
			if(!filter_name.equalsIgnoreCase("FlateDecode")) {
				throw new UnsupportedPdfException("filter /" + filter_name + " is not supported.");
			}

			//ストリームデコード処理
			int predictor = 0;
			int colors = 0;

			//デコードパラメータ取得
			if(obj_dict.is_exist_obj("DecodeParms")) {
				PdfObjDict decode_parms_dict = 
						(PdfObjDict)(obj_dict.get_objDict("DecodeParms"));

				if(decode_parms_dict.is_exist_obj("Columns")) {
					colors = 
						(int)(decode_parms_dict.get_objNumeric("Columns").get_dataByInt());
				}

				if(decode_parms_dict.is_exist_obj("Predictor")) {
					predictor = 
						(int)(decode_parms_dict.get_objNumeric("Predictor").get_dataByInt());
				}
			}

			//圧縮処理(predictor)
			if( (predictor > 0) && (is_compress == true) ) {
				PngPredictor.processWithFile(true, input_file, output_file,
										predictor, colors);
				// Copies the predicted data back so deflate reads it from input_file.
				FileUtil.copy(output_file, input_file);
			}

			//deflate圧縮・復元
			if(is_compress == true) {
				Deflate.deflateWithFile(input_file, output_file);
			} else {
				Deflate.inflateWithFile(input_file, output_file);
			}

			//復元処理(predictor)
			if( (predictor > 0) && (is_compress == false) ) {
				// Moves the inflated data into input_file so the predictor writes its result to
				// output_file.
				FileUtil.copy(output_file, input_file);
				PngPredictor.processWithFile(false, input_file, output_file,
										predictor, colors);
			}
		}
	}

}
